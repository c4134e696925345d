/*
 * Runs the edit-profile screen: it shows the signed-in user's picture and a form of profile
 * attribute rows, and saves the edits. onCreate asks the view model for the profile and the
 * country list, and the observers it registers then fill profileAttributes, clone the loaded rows
 * into originalAttributes and rebuild the adapter. Tapping a row opens a picker screen through
 * pickerLauncher or addressLauncher, and onPickerResult or onAddressResult writes the picked value
 * back into the matching row. Done runs validateFields, then isFormValid, then hasChanges. A newly
 * picked picture goes through requestMediaUpload, the upload dialog and onMediaUploaded before
 * buildEditRequest is sent; without one the request is sent directly. onProfileSaved stores the
 * result, broadcasts it and calls closeScreen.
 */
package com.cybenex.settings.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.LoadingState;

import androidx.activity.OnBackPressedCallback;

import listeners.ClickListenerWrapper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.Department;
import com.cybenex.base.model.UserData;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.interactions.NewInteraction.activities.SearchDepartmentListActivity;
import com.cybenex.interactions.NewInteraction.activities.SearchLocationListActivity;
import com.cybenex.location.new_models.Location;
import com.cybenex.permission.activities.NotificationPermissionActivityNew;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.settings.models.AddressModel;
import com.cybenex.settings.models.CountryCode;
import com.cybenex.settings.models.EditProfileAttribute;
import com.cybenex.settings.models.EditProfileRequestModel;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.users.newmodels.UserProfileAttribute;
import com.cybenex.util.Utilities;

import androidx.activity.result.ActivityResultLauncher;

import app.ui.dialogs.CommonAlertDialog;

import disposables.DisposableManager;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import editprofile.EditProfileViewModel;
import editprofile.EditProfileViewModelFactory;

import androidx.core.app.NotificationManagerCompat;

import utils.AppUtils;
import helpers.Validator;

import imaging.BitmapHelper;

import listeners.TextWatcherListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callbacks.DialogCallback;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import media.UploadType;

import picker.PickerFactory;

import profileform.ProfileAdapter;

import app.comment.UploadProgressDialog;

import resources.MenuRes;
import resources.AppStrings;
import resources.AttributeKeys;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;

import theme.ThemeHelper;

import upload.UploadRequest;
import upload.UploadedMediaResponse;

/**
 * Besides being the screen, the activity serves as its own click handler, text-watcher listener,
 * ProfileAdapter row-click listener and media-upload listener, so the form adapter, the picker and
 * the upload dialog all call back into the methods below.
 */
public class EditProfileActivity extends BaseActivity<EditProfileViewModel> implements View.OnClickListener, TextWatcherListener, ProfileAdapter.AttributeClickListener, MediaUploadItemView.UploadListener {
    public Toolbar toolbar;
    public TextView toolbarTitle;
    public ImageView toolBarNavigation;
    /**
     * Screen width in density-independent pixels, computed in initViews as widthPixels / density,
     * rounded. For example, 1080 px at density 3.0 gives 360. onImageSelected uses it as the
     * target width when decoding the picked picture.
     */
    public int screenWidthInDp;
    public RecyclerView profileRecyclerView;
    /**
     * The live form rows. bindUserData fills them from the loaded profile, picker results
     * overwrite or replace single rows, and validateFields writes a valid flag into each row.
     * buildEditRequest reads them to build the save request.
     */
    public ArrayList<UserProfileAttribute> profileAttributes;
    /**
     * Clones of the rows as first loaded, made in onUserDataLoaded. hasChanges compares them with
     * profileAttributes by index, so both lists must hold the same rows in the same order.
     */
    public ArrayList<UserProfileAttribute> originalAttributes;
    public ProfileAdapter adapter;
    public NestedScrollView scrollView;
    /**
     * Source of the picture preview. It holds the remote image address from bindUserData, or the
     * local file path from onImageSelected, which onClick turns into a file URI before opening the
     * viewer.
     */
    public String profileImageUrl = "";
    public String originalImageUrl = "";
    public UserData userData;
    /**
     * Country list passed to ProfileAdapter and to the address editor. It starts empty and is
     * replaced by onCountriesLoaded when a non-empty list arrives.
     */
    public ArrayList<CountryCode> countryCodes = new ArrayList<>();
    /**
     * Country code reported by the adapter through onCountryCodeChanged and passed to every phone
     * check in validateFields. It stays null until the adapter reports one.
     */
    public String phoneCountryCode;
    /**
     * Upload batches for the current picture upload. uploadProfileImage clears the list and adds a
     * single entry. requestMediaUpload reads entry 0, and matchUploadedMedia fills in the signed
     * URLs and media ids that come back.
     */
    public ArrayList<UploadMediaType> uploadMediaTypes;
    public int uploadCounter = 0;
    /**
     * Number of upload batches that matchUploadedMedia has paired with a server response.
     * uploadProfileImage resets it to 0. Once it equals uploadMediaTypes.size(), the upload dialog
     * is shown.
     */
    public int matchedMediaCount = 0;
    public UploadProgressDialog progressDialog;
    /**
     * Request code read from the launch intent (0 when absent). closeScreen returns it unchanged
     * in the result when the profile was edited.
     */
    public int resultRequestCode = 0;
    /**
     * Set from the launch extra. When true, initViews hides the navigation icon,
     * handleGeneralError closes the screen instead of showing the error, and closeScreen moves on
     * to a notification screen instead of returning a result.
     */
    public boolean isFromProfile;
    public LocalBroadcastManager localBroadcastManager;
    public LinearLayout llProfilePic;
    public UserProfileImageView profileImageView;
    public FloatingActionButton fabEditProfilePic;
    public UserData currentUser;
    /**
     * Local path of a newly picked picture. Any non-empty value makes hasChanges report a change
     * and makes Done go through uploadProfileImage before saving.
     */
    public String selectedImagePath;
    /**
     * Media ids collected in onMediaUploaded. buildEditRequest adds each one to the save request.
     */
    public ArrayList<String> mediaIds;
    public ArrayList<AlbumFile> selectedAlbumFiles;
    /** The user-attribute row whose colleague picker is open (its result carries no attribute id). */
    public int pickedUserAttributeId;

    /**
     * A single launcher serves the department, location, user, dropdown, choice and user-group
     * pickers. onPickerResult tells their results apart by the request code carried in the
     * returned intent, not by the launcher.
     */
    public ActivityResultLauncher<Intent> pickerLauncher = registerForActivityResult(
            new StartActivityForResult(),
            this::onPickerResult);

    /**
     * Launcher for the address editor. Its results go to onAddressResult, which matches the edited
     * row by attribute id.
     */
    public ActivityResultLauncher<Intent> addressLauncher = registerForActivityResult(
            new StartActivityForResult(),
            this::onAddressResult);

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_edit_profile;
    }

    @Override
    public Class<EditProfileViewModel> getViewModelClass() {
        return EditProfileViewModel.class;
    }

    /**
     * The factory receives the application, this activity and the launch extras, so the view model
     * is built with the same extras that readIntentExtras reads.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new EditProfileViewModelFactory(getApplication(),
                this,
                getIntent().getExtras());
    }

    /**
     * Only permission code 6 sets the profile and preference update flags; every other code is
     * ignored.
     */
    @Override
    public void onPermissionGranted(int permission) {
        if (permission == 6)
            markPreferencesUpdated();
    }

    /**
     * Becomes true once userData is set, either by a successful load in onUserDataLoaded or by the
     * fallback built in handleProfileLoadError.
     */
    @Override
    public boolean isContentShown() {
        return userData != null;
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

    /**
     * The setup order matters. The locale is applied before any view is bound, readIntentExtras
     * runs before initViews because initViews reads isFromProfile, and initViews creates the lists
     * and the adapter that the load results are written into. The two load calls come before the
     * observers, and their results are handled by those observers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A locale failure is only logged, and the screen carries on in the current language.
            AppUtils.applyLocale(EditProfileActivity.this, NewPreferenceHelper.getLanguage(EditProfileActivity.this));
        } catch (Exception ex) {
            logException(ex);
        }
        setRefreshEnabled(false);
        // The back callback is registered before the views, so a back press is routed through
        // hasChanges from the start.
        registerBackCallback();
        try {
            readIntentExtras();
            initViews();
            // The profile and the country list are requested here. Their results reach
            // onUserDataLoaded and onCountriesLoaded through the observers registered just below.
            viewModel.loadProfile();
            viewModel.loadCountries("");
            applyThemeColors();
            setupOptions();
            observeLoadingState();
            observeProfileLoadError();
            observeGeneralError();
            observeSaveResult();
            observeUserData();
            observeCountries();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    private void observeLoadingState() {
        viewModel.getLoadingState().observe(this, this::handleLoadingState);
    }

    private void observeProfileLoadError() {
        viewModel.getProfileLoadError().observe(this, this::handleProfileLoadError);
    }

    /**
     * Each observe call ties one view-model stream to its handler, with this activity as the
     * lifecycle owner.
     */
    public final void observeGeneralError() {
        viewModel.getGeneralError().observe(this, this::handleGeneralError);
    }

    public final void observeSaveResult() {
        viewModel.getSavedProfile().observe(this, this::onProfileSaved);
    }

    public final void observeCountries() {
        viewModel.getCountries().observe(this, this::onCountriesLoaded);
    }

    public final void observeUserData() {
        viewModel.getUserData().observe(this, this::onUserDataLoaded);
    }

    /**
     * Missing extras leave resultRequestCode at 0. isFromProfile stays false unless the intent
     * carries the key.
     */
    private void readIntentExtras() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            resultRequestCode = getIntent().getIntExtra("activity_result_request_code", 0);
            if (getIntent().getExtras().containsKey("extra_is_from_profile")) {
                isFromProfile = getIntent().getExtras().getBoolean("extra_is_from_profile");
            }
        }
    }

    /**
     * A back press, whether from the system or from the toolbar navigation icon through the
     * dispatcher, asks before discarding unsaved edits. With no changes it goes straight to
     * closeScreen(false), which in the profile flow still opens the next notification screen.
     */
    private void registerBackCallback() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (hasChanges()) {
                    showDiscardDialog();
                } else {
                    closeScreen(false);
                }
            }
        });
    }

    /**
     * Apply dynamic theme colors to all chrome views.
     * Called after initViews so IDs are bound.
     */
    private void applyThemeColors() throws Exception {
        // The toolbar background colour is reused for the picture strip and the edit button, so
        // all three follow the same theme colour.
        toolbar.setBackgroundColor(getToolbarBackgroundColor());
        toolbarTitle.setTextColor(getToolbarForegroundColor());
        llProfilePic.setBackgroundColor(getToolbarBackgroundColor());
        fabEditProfilePic.setBackgroundColor(getToolbarBackgroundColor());
    }

    /**
     * Discard confirmation dialog — navigates away WITHOUT saving.
     */
    private void showDiscardDialog() {
        // On confirm the screen closes with closeScreen(false) and nothing is saved. Cancel leaves
        // the form and its edits as they are.
        DialogCallback dialogActionListener = new DialogCallback() {
            @Override
            public void onCancel() {
                //cancel callback, do nothing
            }

            @Override
            public void onConfirm() {
                //delete or discard callback
                closeScreen(false);
            }
        };
        CommonAlertModel alertModel = new CommonAlertModel(
                getString(AppStrings.discard),
                getString(AppStrings.discard_changes),
                getString(AppStrings.yes),
                getString(AppStrings.cancel));
        // The rounded-corner background is set on the dialog window before show(), so the dialog
        // is drawn with it from the start.
        Dialog dialog = new CommonAlertDialog(
                EditProfileActivity.this, dialogActionListener, alertModel);
        //Dialog bkg --> Rounded corners
        dialog.getWindow().setBackgroundDrawable(
                getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        dialog.show();
    }

    /**
     * Creates fresh lists, drops any earlier state, binds the views and builds the first adapter.
     * It must run before bindUserData and the picker handlers, which write into these lists and
     * notify this adapter.
     */
    public void initViews() throws Exception {

        countryCodes = new ArrayList<>();
        uploadMediaTypes = new ArrayList<>();
        mediaIds = new ArrayList<>();
        profileAttributes = new ArrayList<>();
        originalAttributes = new ArrayList<>();

        // Reads the display size in pixels; dividing by density below turns it into dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // For example, widthPixels 1440 at density 3.5 gives Math.round(411.43) = 411.
        screenWidthInDp = Math.round(outMetrics.widthPixels / density);

        localBroadcastManager = LocalBroadcastManager.getInstance(EditProfileActivity.this);

        toolbar = findViewById(IdRes.toolbar);
        toolbarTitle = findViewById(IdRes.tvToolbarTitle);
        toolBarNavigation = findViewById(IdRes.ivToolbarNavigation);
        scrollView = findViewById(IdRes.nestedScrollView);
        // The navigation icon is tinted with the toolbar foreground colour to match the title.
        toolBarNavigation.setColorFilter(getToolbarForegroundColor());
        //set toolbar on screen
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here. Its built-in title is turned off because tvToolbarTitle shows the title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        llProfilePic = findViewById(IdRes.llProfilePic);
        profileImageView = findViewById(IdRes.ivProfileImage);
        // onClick tells the picture, the edit button and the navigation icon apart by comparing
        // the clicked view with these fields.
        profileImageView.setOnClickListener(new ClickListenerWrapper(this));
        // The stored user fills the picture placeholder until the profile load finishes and
        // bindUserData replaces it.
        currentUser = NewPreferenceHelper.getUserData(this);
        profileImageView.setImage(Utilities.getName(currentUser.getFirstName(),
                currentUser.getLastName()), currentUser.getThumbnailUrl());

        fabEditProfilePic = findViewById(IdRes.fabEditProfilePic);
        fabEditProfilePic.setOnClickListener(new ClickListenerWrapper(this));

        toolbarTitle = findViewById(IdRes.tvToolbarTitle);
        toolBarNavigation.setOnClickListener(new ClickListenerWrapper(this));

        // In the profile flow the navigation icon is hidden; the system back press still goes
        // through the callback registered in onCreate.
        if (isFromProfile) {
            toolBarNavigation.setVisibility(View.GONE);
        }

        profileRecyclerView = findViewById(IdRes.rvEditProfile);
        profileRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same row list and country list that this activity later mutates,
        // and it gets the activity as several listeners. onCountriesLoaded replaces it with a new
        // adapter once countries arrive.
        adapter = new ProfileAdapter(profileAttributes, this, this,
                viewModel, this, this, countryCodes);
        profileRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        ThemeHelper.applyTheme(this, getToolbarBackgroundColor());

        // The retry button reloads the profile through onRetry.
        findViewById(IdRes.tvTryAgain).setOnClickListener(v -> onRetryClick(v));
    }

    public void setupOptions() {
    }

    /**
     * Inflates the Done item and recolours its title with the toolbar foreground colour through a
     * span covering the whole text. invalidateOptionsMenu after a load runs this again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(MenuRes.menu_done, menu);
            MenuItem done = menu.findItem(IdRes.action_done);
            String name = done.getTitle().toString();
            if (name != null) {
                SpannableString s = new SpannableString(name);
                // The span runs from 0 to the text length with inclusive bounds, so the whole
                // title takes the colour.
                s.setSpan(new ForegroundColorSpan(getToolbarForegroundColor()), 0,
                        s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                done.setTitle(s);
            }
        } catch (Exception ex) {
            logException(ex);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Done runs in this order: validate every row, stop at the first invalid one, then save only
     * when something differs from what was loaded. Other menu items fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == IdRes.action_done) {
            // This must run before isFormValid, because isFormValid only reads the valid flags
            // that validateFields writes.
            validateFields();
            // isFormValid also returns false when there are no rows at all, which is why the else
            // branch below checks for an empty form.
            if (isFormValid()) {
                // Form is valid. Now check if any changes were made.
                if (hasChanges()) {
                    // Changes were made. Proceed with saving.
                    if (selectedImagePath != null && !selectedImagePath.isEmpty()) {
                        // With a new picture the upload runs first. The save is sent later from
                        // onMediaUploaded, so it can include the uploaded media ids.
                        try {
                            uploadProfileImage();
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    } else {
                        // Without a new picture, the request built from the current rows is sent
                        // at once. Success arrives in onProfileSaved through the saved-profile
                        // observer.
                        EditProfileRequestModel model = buildEditRequest();
                        viewModel.updateProfile(model);
                    }
                } else {
                    // Valid form, but no changes were made. Just close the screen.
                    closeScreen(false);
                }
            } else {
                // Form is not valid. Show a toast or handle this case.
                if (profileAttributes == null || profileAttributes.isEmpty()) {
                    // This branch is reached when no profile rows exist, for example after the
                    // fallback user from handleProfileLoadError. A picked picture is still
                    // uploaded and saved; otherwise the screen just closes.
                    if (selectedImagePath != null && !selectedImagePath.isEmpty()) {
                        try {
                            uploadProfileImage();
                        } catch (Exception ex) {
                            logException(ex);
                        }
                    } else {
                        closeScreen(false);
                    }
                } else {
                    // There is at least one invalid row. isFormValid has already posted a scroll
                    // to the first one, and the toast explains why nothing was saved.
                    Toast.makeText(EditProfileActivity.this,
                            getString(AppStrings.enter_correct_info),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The edit button opens the single-image picker. The picture opens the viewer only when there
     * is an image to show. The navigation icon is sent through the back dispatcher, so it gets the
     * same discard check as the system back press.
     */
    @Override
    public void onClick(View v) {
        if (v == fabEditProfilePic)
            pickMedia(EditProfileActivity.this, false, PickVisualMedia.ImageOnly.INSTANCE, false);
        // Without an image address, for example a profile with no picture and nothing picked,
        // tapping the picture does nothing.
        if (v == profileImageView && profileImageUrl != null && profileImageUrl.length() > 0) {
            if (!TextUtils.isEmpty(profileImageUrl) && (!profileImageUrl.contains("http") && !profileImageUrl.contains("https"))) {
                try {
                    File selectedProfileImageFile = new File(profileImageUrl);
                    Uri uri = Uri.fromFile(selectedProfileImageFile);
                    profileImageUrl = uri.toString();
                    openImagePreview(profileImageUrl);
                } catch (Exception e) {
                    logException(e);
                }
            } else {
                try {
                    openImagePreview(profileImageUrl);
                } catch (Exception e) {
                    logException(e);
                }
            }

        }

        // Routing through the dispatcher runs the callback from registerBackCallback, so unsaved
        // changes still prompt the discard dialog.
        if (v == toolBarNavigation) {
            getOnBackPressedDispatcher().onBackPressed();
        }

    }

    /**
     * Called by the adapter when the phone country picker changes. The value is used at the next
     * validateFields.
     */
    @Override
    public void onCountryCodeChanged(String countryCode) {
        phoneCountryCode = countryCode;
    }

    /**
     * Opens the editor that matches the row type. Rows with a null attribute, an empty type or a
     * type not listed here are ignored, and ADDRESS, DROPDOWN and CHOICE rows also need a
     * non-empty key.
     */
    @Override
    public void onAttributeClick(UserProfileAttribute userProfileAttribute, int position) {
        if (userProfileAttribute != null && !TextUtils.isEmpty(userProfileAttribute.getType())) {
            switch (userProfileAttribute.getType()) {
                // The address editor receives the country list, the row itself and, when the row
                // already has a value, that value parsed into an AddressModel. onAddressResult
                // then matches the edited row by attribute id.
                case "ADDRESS":
                    if (!TextUtils.isEmpty(userProfileAttribute.getKey())) {
                        Bundle addressAttrBundle = new Bundle();
                        addressAttrBundle.putParcelableArrayList("extra_country_list", countryCodes);
                        addressAttrBundle.putParcelable("extra_user_address_attribute", userProfileAttribute);
                        if (userProfileAttribute.getValue() != null) {
                            Gson gson = new Gson();
                            // The value is turned into a Gson tree and read as a JSON object. The
                            // row value therefore has to serialise to a JSON object, such as a map
                            // or an AddressModel, and not to a plain string or number.
                            AddressModel addressModel = Utilities.getAddressModel(gson.toJsonTree(userProfileAttribute.getValue()).getAsJsonObject());
                            addressAttrBundle.putParcelable("extra_user_address_model", addressModel);
                        }
                        Intent addrIntent = new Intent(this, AppContentActivity.class);
                        addrIntent.putExtra("type_to_open_screen", AppContentActivity.ScreenType.EDIT_ADDRESS);
                        addrIntent.putExtras(addressAttrBundle);
                        addressLauncher.launch(addrIntent);
                    }
                    break;
                case "DROPDOWN":
                    if (!TextUtils.isEmpty(userProfileAttribute.getKey())) {
                        // Department rows build a Department from the selected option so the
                        // picker opens with it pre-selected. Request code 304 comes back in the
                        // result intent and sends it to the department branch of onPickerResult.
                        if (userProfileAttribute.getKey().equalsIgnoreCase("department")) {
                            Department department = null;
                            if (userProfileAttribute.getOptions() != null && !userProfileAttribute.getOptions().isEmpty()) {
                                // Every option is scanned, so if several are flagged selected the
                                // last one wins.
                                for (UserProfileAttribute pickedAttr : userProfileAttribute.getOptions()) {
                                    if (pickedAttr.isSelected()) {
                                        department = new Department();
                                        department.setId(pickedAttr.getOptionId());
                                        department.setSelected(true);
                                        if (!TextUtils.isEmpty(pickedAttr.getLabel())) {
                                            department.setName(pickedAttr.getLabel());
                                        }
                                    }
                                }
                            }
                            // With no selected option the picker opens empty and still receives
                            // the attribute id, which it returns so onPickerResult can find the
                            // row.
                            if (department != null) {
                                SearchDepartmentListActivity.startWithDepartment(EditProfileActivity.this,
                                        SearchDepartmentListActivity.SearchMode.PICK_SINGLE, userProfileAttribute.getId(), department,
                                        userProfileAttribute.getHint(), 304, pickerLauncher);
                            } else {
                                SearchDepartmentListActivity.startWithAttributeId(EditProfileActivity.this,
                                        SearchDepartmentListActivity.SearchMode.PICK_SINGLE, userProfileAttribute.getId(), userProfileAttribute.getHint(),
                                        304, pickerLauncher);
                            }
                        } else if (userProfileAttribute.getKey().equalsIgnoreCase("location")) {
                            Location location = null;
                            if (userProfileAttribute.getOptions() != null && !userProfileAttribute.getOptions().isEmpty()) {
                                for (UserProfileAttribute pickedAttr : userProfileAttribute.getOptions()) {
                                    if (pickedAttr.isSelected()) {
                                        location = new Location();
                                        location.setId(pickedAttr.getOptionId());
                                        location.setSelected(true);
                                        if (!TextUtils.isEmpty(pickedAttr.getLabel())) {
                                            location.setName(pickedAttr.getLabel());
                                        }
                                    }
                                }
                            }
                            if (location != null) {
                                SearchLocationListActivity.startWithLocation(EditProfileActivity.this,
                                        SearchLocationListActivity.SearchMode.PICK_SINGLE, userProfileAttribute.getId(), location,
                                        userProfileAttribute.getHint(), 303, pickerLauncher);
                            } else {
                                SearchLocationListActivity.startWithAttributeId(EditProfileActivity.this,
                                        SearchLocationListActivity.SearchMode.PICK_SINGLE, userProfileAttribute.getHint(), userProfileAttribute.getId(),
                                        303, pickerLauncher);
                            }
                        } else if (AttributeKeys.isUserAttribute(userProfileAttribute.getKey())) {
                            ArrayList<UserData> pickedUsers = new ArrayList<>();
                            if (userProfileAttribute.getUser() != null) {
                                pickedUsers.add(userProfileAttribute.getUser());
                            }
                            Bundle userListBundle = new Bundle();
                            userListBundle.putString("extra_action", UserListActivity.ListMode.PICK.name());
                            userListBundle.putString("extra_label", getString(AppStrings.pick_user));
                            userListBundle.putString("extra_hint_text", userProfileAttribute.getHint());
                            userListBundle.putInt("extra_max_users", 1);
                            // The user list returns no attribute id, so the row's id is remembered
                            // here; the 302 branch of onPickerResult matches rows against it.
                            pickedUserAttributeId = userProfileAttribute.getId();
                            userListBundle.putInt("CONTENT_TYPE", 22);
                            userListBundle.putParcelableArrayList("extra_user_list", pickedUsers);
                            UserListActivity.startForResult(EditProfileActivity.this, userListBundle, 302, pickerLauncher);
                        } else {
                            DropDownSelectorActivity.launch(this, userProfileAttribute,
                                    userProfileAttribute.getLabel(), userProfileAttribute.getHint(), pickerLauncher);
                        }
                    }
                    break;
                case "CHOICE":
                    if (!TextUtils.isEmpty(userProfileAttribute.getKey())) {
                        // The "usergroup" key, matched case-sensitively, opens the user-group
                        // list; other choice rows open the generic choice selector.
                        if (userProfileAttribute.getKey().equalsIgnoreCase("usergroup")) {
                            UserGroupListActivity.start(EditProfileActivity.this, userProfileAttribute,
                                    userProfileAttribute.getLabel(), userProfileAttribute.getHint(), pickerLauncher);
                        } else {
                            ChoiceSelectorActivity.launch(this, userProfileAttribute,
                                    userProfileAttribute.getLabel(), userProfileAttribute.getHint(), pickerLauncher);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sets each row's valid flag by its type. An empty required field is invalid, an empty
     * optional field is valid, and a non-empty field is valid only if the matching Validator check
     * passes. Rows with an empty type, or a type not handled here, keep whatever flag they already
     * had. Each row is then redrawn with itself as the payload.
     */
    public final void validateFields() {
        try {
            if (profileAttributes != null && !profileAttributes.isEmpty()) {
                for (int i = 0; i < profileAttributes.size(); i++) {
                    // An empty type skips the switch but still reaches the notifyItemChanged
                    // below.
                    if (!TextUtils.isEmpty(profileAttributes.get(i).getType())) {
                        switch (profileAttributes.get(i).getType()) {
                            // For example, an optional barcode row with an empty value is valid.
                            // The same row with a value is valid only if isValidBarcode accepts
                            // it.
                            case "BARCODE":
                                if (profileAttributes.get(i).isRequired()) {
                                    if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isValidBarcode(profileAttributes.get(i).getValue().toString())) {
                                            profileAttributes.get(i).setValid(true);
                                        } else {
                                            profileAttributes.get(i).setValid(false);
                                        }
                                    } else {
                                        profileAttributes.get(i).setValid(false);
                                    }
                                } else {
                                    if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isValidBarcode(profileAttributes.get(i).getValue().toString())) {
                                            profileAttributes.get(i).setValid(true);
                                        } else {
                                            profileAttributes.get(i).setValid(false);
                                        }
                                    } else {
                                        profileAttributes.get(i).setValid(true);
                                    }
                                }
                                break;
                            // TEXT rows are checked by key. firstname, lastname, employeeid and
                            // email have their own validators, and any other key uses the generic
                            // text check. A TEXT row with an empty key keeps its previous flag.
                            case "TEXT":
                                if (!TextUtils.isEmpty(profileAttributes.get(i).getKey())) {
                                    switch (profileAttributes.get(i).getKey()) {
                                        case "firstname":
                                            if (profileAttributes.get(i).isRequired()) {
                                                if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isValidFirstName(profileAttributes.get(i).getValue().toString())) {
                                                        profileAttributes.get(i).setValid(true);
                                                    } else {
                                                        profileAttributes.get(i).setValid(false);
                                                    }
                                                } else {
                                                    profileAttributes.get(i).setValid(false);
                                                }
                                            } else {
                                                if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isValidFirstName(profileAttributes.get(i).getValue().toString())) {
                                                        profileAttributes.get(i).setValid(true);
                                                    } else {
                                                        profileAttributes.get(i).setValid(false);
                                                    }
                                                } else {
                                                    profileAttributes.get(i).setValid(true);
                                                }
                                            }
                                            break;
                                        case "lastname":
                                            if (profileAttributes.get(i).isRequired()) {
                                                if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isValidLastName(profileAttributes.get(i).getValue().toString())) {
                                                        profileAttributes.get(i).setValid(true);
                                                    } else {
                                                        profileAttributes.get(i).setValid(false);
                                                    }
                                                } else {
                                                    profileAttributes.get(i).setValid(false);
                                                }
                                            } else {
                                                if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isValidLastName(profileAttributes.get(i).getValue().toString())) {
                                                        profileAttributes.get(i).setValid(true);
                                                    } else {
                                                        profileAttributes.get(i).setValid(false);
                                                    }
                                                } else {
                                                    profileAttributes.get(i).setValid(true);
                                                }
                                            }
                                            break;
                                        case "preferredname":
                                        case "costcenter":
                                        case "title":
                                        case "division":
                                        case "signupcode":
                                        // default sits in the middle of the switch, but Java
                                        // matches the case labels first, so "employeeid" and
                                        // "email" still reach their own branches below. Only keys
                                        // not named in any case land here.
                                        default:
                                            if (profileAttributes.get(i).isRequired()) {
                                                if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isValidText(profileAttributes.get(i).getValue().toString())) {
                                                        profileAttributes.get(i).setValid(true);
                                                    } else {
                                                        profileAttributes.get(i).setValid(false);
                                                    }
                                                } else {
                                                    profileAttributes.get(i).setValid(false);
                                                }
                                            } else {
                                                if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isValidText(profileAttributes.get(i).getValue().toString())) {
                                                        profileAttributes.get(i).setValid(true);
                                                    } else {
                                                        profileAttributes.get(i).setValid(false);
                                                    }
                                                } else {
                                                    profileAttributes.get(i).setValid(true);
                                                }
                                            }
                                            break;
                                        case "employeeid":
                                            if (profileAttributes.get(i).isRequired()) {
                                                if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isValidEmployeeId(profileAttributes.get(i).getValue().toString())) {
                                                        profileAttributes.get(i).setValid(true);
                                                    } else {
                                                        profileAttributes.get(i).setValid(false);
                                                    }
                                                } else {
                                                    profileAttributes.get(i).setValid(false);
                                                }
                                            } else {
                                                if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isValidEmployeeId(profileAttributes.get(i).getValue().toString())) {
                                                        profileAttributes.get(i).setValid(true);
                                                    } else {
                                                        profileAttributes.get(i).setValid(false);
                                                    }
                                                } else {
                                                    profileAttributes.get(i).setValid(true);
                                                }
                                            }
                                            break;
                                        case "email":
                                            if (profileAttributes.get(i).isRequired()) {
                                                if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isValidEmail(profileAttributes.get(i).getValue().toString())) {
                                                        profileAttributes.get(i).setValid(true);
                                                    } else {
                                                        profileAttributes.get(i).setValid(false);
                                                    }
                                                } else {
                                                    profileAttributes.get(i).setValid(false);
                                                }
                                            } else {
                                                if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                    if (Validator.isValidEmail(profileAttributes.get(i).getValue().toString())) {
                                                        profileAttributes.get(i).setValid(true);
                                                    } else {
                                                        profileAttributes.get(i).setValid(false);
                                                    }
                                                } else {
                                                    profileAttributes.get(i).setValid(true);
                                                }
                                            }
                                            break;
                                    }
                                }
                                break;
                            // An ADDRESS row can hold an AddressModel set by onAddressResult; its
                            // toString() is the text that gets checked.
                            case "ADDRESS":
                            case "TEXTAREA":
                                if (profileAttributes.get(i).isRequired()) {
                                    if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isValidText(profileAttributes.get(i).getValue().toString())) {
                                            profileAttributes.get(i).setValid(true);
                                        } else {
                                            profileAttributes.get(i).setValid(false);
                                        }
                                    } else {
                                        profileAttributes.get(i).setValid(false);
                                    }
                                } else {
                                    if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isValidText(profileAttributes.get(i).getValue().toString())) {
                                            profileAttributes.get(i).setValid(true);
                                        } else {
                                            profileAttributes.get(i).setValid(false);
                                        }
                                    } else {
                                        profileAttributes.get(i).setValid(true);
                                    }
                                }
                                break;
                            // When required, an Integer value of -1 means nothing was picked, and
                            // any other Integer, such as 12, is valid. A non-Integer value counts
                            // only when a user is attached, and a colleague row with no value
                            // still passes when it is marked as a default value. Optional rows are
                            // always valid.
                            case "RADIO":
                            case "DROPDOWN":
                                if (profileAttributes.get(i).isRequired()) {
                                    if (profileAttributes.get(i).getValue() instanceof Integer) {
                                        if ((Integer) profileAttributes.get(i).getValue() == -1) {
                                            profileAttributes.get(i).setValid(false);
                                        } else {
                                            profileAttributes.get(i).setValid(true);
                                        }
                                    } else if (profileAttributes.get(i).getValue() != null && profileAttributes.get(i).getUser() != null) {
                                        // A value together with an attached user is what the 302
                                        // branch of onPickerResult leaves after a colleague is
                                        // picked.
                                        profileAttributes.get(i).setValid(true);
                                    } else if (AttributeKeys.isUserAttribute(profileAttributes.get(i).getKey())) {
                                        if (profileAttributes.get(i).isDefaultValue()) {
                                            profileAttributes.get(i).setValid(true);
                                            profileAttributes.get(i).setDefaultValue(true);
                                        } else {
                                            profileAttributes.get(i).setValid(false);
                                        }
                                    } else {
                                        profileAttributes.get(i).setValid(false);
                                    }
                                } else {
                                    profileAttributes.get(i).setValid(true);
                                }
                                break;
                            // A required choice needs a non-empty ArrayList. For example, [4, 7]
                            // from the 307 branch of onPickerResult is valid, while an empty list
                            // or a value of any other type is not.
                            case "CHOICE":
                                if (profileAttributes.get(i).isRequired()) {
                                    if (profileAttributes.get(i).getValue() != null) {
                                        if (profileAttributes.get(i).getValue() instanceof ArrayList && ((ArrayList) profileAttributes.get(i).getValue()).size() > 0) {
                                            profileAttributes.get(i).setValid(true);
                                        } else {
                                            profileAttributes.get(i).setValid(false);
                                        }
                                    } else {
                                        profileAttributes.get(i).setValid(false);
                                    }
                                } else {
                                    profileAttributes.get(i).setValid(true);
                                }
                                break;
                            // URL rows follow the same required/optional pattern, using
                            // isValidUrl.
                            case "URL":
                                if (profileAttributes.get(i).isRequired()) {
                                    if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isValidUrl(profileAttributes.get(i).getValue().toString())) {
                                            profileAttributes.get(i).setValid(true);
                                        } else {
                                            profileAttributes.get(i).setValid(false);
                                        }
                                    } else {
                                        profileAttributes.get(i).setValid(false);
                                    }
                                } else {
                                    if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isValidUrl(profileAttributes.get(i).getValue().toString())) {
                                            profileAttributes.get(i).setValid(true);
                                        } else {
                                            profileAttributes.get(i).setValid(false);
                                        }
                                    } else {
                                        profileAttributes.get(i).setValid(true);
                                    }
                                }
                                break;
                            // In the required case a date only needs non-empty valid text. The
                            // optional case also runs isValidBirthdate for the "birthdate" key, so
                            // for example "1990-00-12" is rejected there.
                            case "DATE":
                                if (profileAttributes.get(i).isRequired()) {
                                    if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isValidText(profileAttributes.get(i).getValue().toString())) {
                                            profileAttributes.get(i).setValid(true);
                                        } else {
                                            profileAttributes.get(i).setValid(false);
                                        }
                                    } else {
                                        profileAttributes.get(i).setValid(false);
                                    }
                                } else {
                                    if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isValidText(profileAttributes.get(i).getValue().toString())) {
                                            if (!profileAttributes.get(i).getKey().equals("birthdate")) {
                                                profileAttributes.get(i).setValid(true);
                                            } else {
                                                profileAttributes.get(i).setValid(isValidBirthdate(profileAttributes.get(i).getValue().toString()));
                                            }
                                        } else {
                                            profileAttributes.get(i).setValid(false);
                                        }
                                    } else {
                                        profileAttributes.get(i).setValid(true);
                                    }
                                }
                                break;
                            // Phone rows with the "phone" key and with any other key get the same
                            // check, using phoneCountryCode, which is null until the adapter
                            // reports a code. A PHONE row with an empty key keeps its previous
                            // flag.
                            case "PHONE":
                                if (!TextUtils.isEmpty(profileAttributes.get(i).getKey())) {
                                    if (profileAttributes.get(i).getKey().equalsIgnoreCase("phone")) {
                                        if (profileAttributes.get(i).isRequired()) {
                                            if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                if (Validator.isValidPhone(getApplicationContext(), profileAttributes.get(i).getValue().toString(), phoneCountryCode)) {
                                                    profileAttributes.get(i).setValid(true);
                                                } else {
                                                    profileAttributes.get(i).setValid(false);
                                                }
                                            } else {
                                                profileAttributes.get(i).setValid(false);
                                            }
                                        } else {
                                            if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                if (Validator.isValidPhone(getApplicationContext(), profileAttributes.get(i).getValue().toString(), phoneCountryCode)) {
                                                    profileAttributes.get(i).setValid(true);
                                                } else {
                                                    profileAttributes.get(i).setValid(false);
                                                }
                                            } else {
                                                profileAttributes.get(i).setValid(true);
                                            }
                                        }
                                    } else {
                                        if (profileAttributes.get(i).isRequired()) {
                                            if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                if (Validator.isValidPhone(getApplicationContext(), profileAttributes.get(i).getValue().toString(), phoneCountryCode)) {
                                                    profileAttributes.get(i).setValid(true);
                                                } else {
                                                    profileAttributes.get(i).setValid(false);
                                                }
                                            } else {
                                                profileAttributes.get(i).setValid(false);
                                            }
                                        } else {
                                            if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                                if (Validator.isValidPhone(getApplicationContext(), profileAttributes.get(i).getValue().toString(), phoneCountryCode)) {
                                                    profileAttributes.get(i).setValid(true);
                                                } else {
                                                    profileAttributes.get(i).setValid(false);
                                                }
                                            } else {
                                                profileAttributes.get(i).setValid(true);
                                            }
                                        }
                                    }
                                }
                                break;
                            // EMAIL rows use the same email check as the TEXT "email" key.
                            case "EMAIL":
                                if (profileAttributes.get(i).isRequired()) {
                                    if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isValidEmail(profileAttributes.get(i).getValue().toString())) {
                                            profileAttributes.get(i).setValid(true);
                                        } else {
                                            profileAttributes.get(i).setValid(false);
                                        }
                                    } else {
                                        profileAttributes.get(i).setValid(false);
                                    }
                                } else {
                                    if (profileAttributes.get(i).getValue() != null && !TextUtils.isEmpty(profileAttributes.get(i).getValue().toString())) {
                                        if (Validator.isValidEmail(profileAttributes.get(i).getValue().toString())) {
                                            profileAttributes.get(i).setValid(true);
                                        } else {
                                            profileAttributes.get(i).setValid(false);
                                        }
                                    } else {
                                        profileAttributes.get(i).setValid(true);
                                    }
                                }
                                break;
                        }
                    }
                    // The row object is passed as the payload, so the adapter can redraw just that
                    // row's state.
                    adapter.notifyItemChanged(i, profileAttributes.get(i));
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, and rows after that point keep their previous flags.
            logException(e);
        }
    }

    /**
     * Returns true only when the list is non-empty and no non-null row is marked invalid. On the
     * first invalid row it posts a scroll to that row and returns false at once. A null or empty
     * list, or an exception, also returns false.
     */
    public final boolean isFormValid() {
        try {
            if (profileAttributes != null && !profileAttributes.isEmpty()) {
                for (int i = 0; i < profileAttributes.size(); i++) {
                    if (profileAttributes.get(i) != null) {
                        if (!profileAttributes.get(i).isValid()) {
                            if (profileRecyclerView != null) {
                                try {
                                    final int index = i;
                                    // Posting to the RecyclerView puts the scroll after the work
                                    // already queued on the main thread, such as the row updates
                                    // just requested by validateFields.
                                    profileRecyclerView.post(() -> scrollToField(index));
                                } catch (Exception ex) {
                                    logException(ex);
                                }
                            }
                            return false;
                        }
                    }
                }
                return true;
            }
        } catch (Exception ex) {
            logException(ex);
        }
        return false;
    }

    /**
     * Reports unsaved edits. A picked picture counts at once. Otherwise each row is compared with
     * its clone at the same index: a null/non-null mismatch, unequal values, or a changed
     * default-value flag on a colleague row all count. The lists are indexed in step, so any
     * exception is logged and reported as no change.
     */
    public final boolean hasChanges() {
        try {
            // Check if a new profile image is selected
            if (selectedImagePath != null && !selectedImagePath.isEmpty()) {
                return true;
            }

            // Check if any attribute values have changed
            if (profileAttributes != null && originalAttributes != null) {
                // originalAttributes is read at the same index, so it needs at least as many rows
                // as profileAttributes, in the same order.
                for (int i = 0; i < profileAttributes.size(); i++) {
                    // Check for null vs. non-null values
                    if ((profileAttributes.get(i).getValue() != null && originalAttributes.get(i).getValue() == null) ||
                            (profileAttributes.get(i).getValue() == null && originalAttributes.get(i).getValue() != null)) {
                        return true; // Change from null to a value
                    }

                    // Check for changes in values that are not null
                    if (profileAttributes.get(i).getValue() != null && originalAttributes.get(i).getValue() != null) {
                        if (!profileAttributes.get(i).getValue().equals(originalAttributes.get(i).getValue())) {
                            return true;
                        }
                    }

                    // Special handling for Integer values
                    if (profileAttributes.get(i).getValue() instanceof Number) {
                        if (((Number) profileAttributes.get(i).getValue()).intValue() != ((Number) originalAttributes.get(i).getValue()).intValue()) {
                            return true;
                        }
                    }
                    if (profileAttributes.get(i).getValue() instanceof String) {
                        if (originalAttributes.get(i).getValue() == null) {
                            return true; // Change if original was null
                        }
                        if (!TextUtils.isEmpty(profileAttributes.get(i).getType()) && profileAttributes.get(i).getType().equalsIgnoreCase("DATE")) {
                            if (!TextUtils.isEmpty(profileAttributes.get(i).getKey()) && !profileAttributes.get(i).getKey().equalsIgnoreCase("birthdate")) {
                                if (!originalAttributes.get(i).getValue().toString().contains((String) profileAttributes.get(i).getValue())) {
                                    return true;
                                }
                            } else if (!profileAttributes.get(i).getValue().toString().equals(originalAttributes.get(i).getValue().toString())) {
                                return true;
                            }
                        } else if (!TextUtils.isEmpty(profileAttributes.get(i).getType()) && profileAttributes.get(i).getType().equalsIgnoreCase("birthdate")) {
                            if (!TextUtils.isEmpty(profileAttributes.get(i).getKey()) && !profileAttributes.get(i).getKey().equalsIgnoreCase("birthdate")) {
                                if (!originalAttributes.get(i).getValue().toString().contains((String) profileAttributes.get(i).getValue())) {
                                    return true;
                                }
                            } else if (!profileAttributes.get(i).getValue().toString().equals(originalAttributes.get(i).getValue().toString())) {
                                return true;
                            }

                        } else if (!profileAttributes.get(i).getValue().toString().equals(originalAttributes.get(i).getValue().toString())) {
                            return true;
                        }
                    }

                    // Check for changes in user attribute's default value
                    if (AttributeKeys.isUserAttribute(profileAttributes.get(i).getKey())) {
                        // For colleague rows, changing only the default-value flag counts as an
                        // edit even when the value itself is the same.
                        if (profileAttributes.get(i).isDefaultValue() != originalAttributes.get(i).isDefaultValue()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }

        return false;
    }

    /**
     * The target offset is the RecyclerView's top inside the scroll view plus the child's top
     * inside the RecyclerView. For example, 240 + 900 scrolls to 1140. A missing child throws, and
     * the exception is logged.
     */
    public final void scrollToField(int index) {
        try {
            float y = profileRecyclerView.getY() + profileRecyclerView.getChildAt(index).getY();
            scrollView.smoothScrollTo(0, (int) y);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Only RESULT_OK is handled. The returned attribute is matched to a row by id, and the
     * returned AddressModel becomes that row's value. Only the first matching row changes, and
     * errors are printed rather than shown.
     */
    public final void onAddressResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            try {
                Intent addrData = result.getData();
                // The result must carry the edited attribute; without it nothing changes.
                if (addrData != null && addrData.getExtras().containsKey("extra_user_address_attribute")) {
                    UserProfileAttribute addressAttribute = addrData.getExtras().getParcelable("extra_user_address_attribute");
                    AddressModel addressModel = addrData.getExtras().getParcelable("extra_user_address_model");
                    for (int i = 0; i < profileAttributes.size(); i++) {
                        if (profileAttributes.get(i).getId() == addressAttribute.getId()) {
                            profileAttributes.get(i).setValue(addressModel);
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Unified result handler for all picker launches.
     */
    public final void onPickerResult(ActivityResult result) {
        // Handles every result from pickerLauncher. The request code comes from an extra in the
        // returned intent and is 0 when the intent is missing. A non-OK result clears the
        // profile-updated flag and stops before the switch. An OK result with an unknown code only
        // shows the cancelled toast.
        try {
            int requestCode = result.getData() != null
                    ? result.getData().getIntExtra("activity_result_request_code", 0) : 0;
            // This check comes before the switch, so a cancelled picker never changes any row.
            if (result.getResultCode() != RESULT_OK) {
                NewPreferenceHelper.isProfileUpdated = false;
                return;
            }
            switch (requestCode) {
                case 302:
                    if (result.getData() != null) {
                        ArrayList<UserData> selectedUsers =
                                result.getData().getParcelableArrayListExtra("extra_user_list");
                        // The user picker result carries no attribute id, so the first returned
                        // user is applied to the user-attribute row that opened the picker. The value
                        // becomes the user id and the user object is attached; validateFields and
                        // buildEditRequest both read these for such rows.
                        if (selectedUsers != null && !selectedUsers.isEmpty()) {
                            for (int i = 0; i < profileAttributes.size(); i++) {
                                if (AttributeKeys.isUserAttribute(profileAttributes.get(i).getKey()) && profileAttributes.get(i).getId() == pickedUserAttributeId) {
                                    // A null first user clears the row's options, value, user and
                                    // display text instead of setting them.
                                    if (selectedUsers.get(0) != null) {
                                        ArrayList<UserProfileAttribute> selectedUserAttributes = new ArrayList<>();
                                        UserProfileAttribute pickedAttr = new UserProfileAttribute();
                                        /**
                                         * Flag to indicate default or pre selected attributes
                                         */
                                        pickedAttr.setSelected(true);
                                        pickedAttr.setLabel(Utilities.getUserName(
                                                selectedUsers.get(0).getFirstName(), selectedUsers.get(0).getLastName()));
                                        pickedAttr.setOptionId(selectedUsers.get(0).getUserId());
                                        selectedUserAttributes.add(pickedAttr);
                                        if (profileAttributes.get(i).getOptions() != null) {
                                            profileAttributes.get(i).getOptions().clear();
                                        }
                                        profileAttributes.get(i).setOptions(selectedUserAttributes);
                                        profileAttributes.get(i).setValid(true);
                                        /*selected user id will be saved to server*/
                                        profileAttributes.get(i).setValue(selectedUsers.get(0).getUserId());
                                        profileAttributes.get(i).setUser(selectedUsers.get(0));
                                        /**
                                         * Set false by default for any pre selected attributes
                                         */
                                        profileAttributes.get(i).setDefaultValue(false);
                                        adapter.notifyItemChanged(i);
                                        profileRecyclerView.scrollToPosition(i);
                                    } else {
                                        profileAttributes.get(i).setOptions(null);
                                        profileAttributes.get(i).setValue(null);
                                        profileAttributes.get(i).setUser(null);
                                        profileAttributes.get(i).setDisplayText(null);
                                        adapter.notifyItemChanged(i);
                                        profileRecyclerView.scrollToPosition(i);
                                    }
                                }
                            }
                        } else {
                            // An empty or missing user list clears the remembered colleague row.
                            for (int i = 0; i < profileAttributes.size(); i++) {
                                if (AttributeKeys.isUserAttribute(profileAttributes.get(i).getKey()) && profileAttributes.get(i).getId() == pickedUserAttributeId) {
                                    profileAttributes.get(i).setOptions(null);
                                    profileAttributes.get(i).setValue(null);
                                    profileAttributes.get(i).setUser(null);
                                    profileAttributes.get(i).setDisplayText(null);
                                    adapter.notifyItemChanged(i);
                                    profileRecyclerView.scrollToPosition(i);
                                }
                            }
                        }
                    }
                    break;
                // The location picker returns its list together with the id of the attribute it
                // was opened for. The id defaults to 0 when absent, and rows are matched against
                // it. Only the first returned location is used.
                case 303:
                    if (result.getData() != null) {
                        ArrayList<Location> selectedLocations =
                                result.getData().getParcelableArrayListExtra("extra_location_list");
                        int attributeId = result.getData().getIntExtra("extra_location_selected_item_attribute_id", 0);
                        if (selectedLocations != null && !selectedLocations.isEmpty()) {
                            for (int i = 0; i < profileAttributes.size(); i++) {
                                if (profileAttributes.get(i).getId() == attributeId) {
                                    // A location that is no longer flagged selected clears the
                                    // row's options and value instead of applying the pick.
                                    if (selectedLocations.get(0).isSelected()) {
                                        ArrayList<UserProfileAttribute> selectedLocationAttributes = new ArrayList<>();
                                        UserProfileAttribute pickedAttr = new UserProfileAttribute();
                                        /**
                                         * Flag to indicate default or pre selected attributes
                                         */
                                        pickedAttr.setSelected(true);
                                        pickedAttr.setLabel(selectedLocations.get(0).getName());
                                        pickedAttr.setOptionId(selectedLocations.get(0).getId());
                                        selectedLocationAttributes.add(pickedAttr);
                                        if (profileAttributes.get(i).getOptions() != null) {
                                            profileAttributes.get(i).getOptions().clear();
                                        }
                                        profileAttributes.get(i).setValid(true);
                                        profileAttributes.get(i).setOptions(selectedLocationAttributes);
                                        /*selected Location id will be saved to server*/
                                        profileAttributes.get(i).setValue(selectedLocations.get(0).getId());
                                        adapter.notifyItemChanged(i);
                                        profileRecyclerView.scrollToPosition(i);
                                    } else {
                                        if (profileAttributes.get(i).getOptions() != null) {
                                            profileAttributes.get(i).getOptions().clear();
                                        }
                                        profileAttributes.get(i).setValue(null);
                                        adapter.notifyItemChanged(i);
                                        profileRecyclerView.scrollToPosition(i);
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < profileAttributes.size(); i++) {
                                if (profileAttributes.get(i).getId() == attributeId) {
                                    profileAttributes.get(i).setOptions(null);
                                    profileAttributes.get(i).setValue(null);
                                    adapter.notifyItemChanged(i);
                                    profileRecyclerView.scrollToPosition(i);
                                }
                            }
                        }
                    }
                    break;
                // Departments work like locations. In addition, a deselected or empty result
                // clears the display text.
                case 304:
                    if (result.getData() != null) {
                        ArrayList<Department> selectedDepartments =
                                result.getData().getParcelableArrayListExtra("extra_department_list");
                        int attributeId = result.getData().getIntExtra("extra_department_selected_item_attribute_id", 0);
                        if (selectedDepartments != null && !selectedDepartments.isEmpty()) {
                            for (int i = 0; i < profileAttributes.size(); i++) {
                                if (profileAttributes.get(i).getId() == attributeId) {
                                    if (selectedDepartments.get(0).isSelected()) {
                                        ArrayList<UserProfileAttribute> selectedDepartmentAttributes = new ArrayList<>();
                                        UserProfileAttribute pickedAttr = new UserProfileAttribute();
                                        pickedAttr.setSelected(true);
                                        pickedAttr.setLabel(selectedDepartments.get(0).getName());
                                        pickedAttr.setOptionId(selectedDepartments.get(0).getId());
                                        selectedDepartmentAttributes.add(pickedAttr);
                                        if (profileAttributes.get(i).getOptions() != null) {
                                            profileAttributes.get(i).getOptions().clear();
                                        }
                                        profileAttributes.get(i).setOptions(selectedDepartmentAttributes);
                                        profileAttributes.get(i).setValid(true);
                                        /*selected department id will be saved to server*/
                                        profileAttributes.get(i).setValue(selectedDepartments.get(0).getId());
                                        adapter.notifyItemChanged(i);
                                        profileRecyclerView.scrollToPosition(i);
                                    } else {
                                        // Clearing the display text as well means the row no
                                        // longer shows the previous department name.
                                        profileAttributes.get(i).setOptions(null);
                                        profileAttributes.get(i).setValue(null);
                                        profileAttributes.get(i).setDisplayText(null);
                                        adapter.notifyItemChanged(i);
                                        profileRecyclerView.scrollToPosition(i);
                                    }
                                }
                            }
                        } else {
                            for (int i = 0; i < profileAttributes.size(); i++) {
                                if (profileAttributes.get(i).getId() == attributeId) {
                                    profileAttributes.get(i).setOptions(null);
                                    profileAttributes.get(i).setValue(null);
                                    profileAttributes.get(i).setDisplayText(null);
                                    adapter.notifyItemChanged(i);
                                    profileRecyclerView.scrollToPosition(i);
                                }
                            }
                        }
                    }
                    break;
                // The returned attribute replaces the row. Its value becomes the option id of the
                // selected option, and if several are selected the last one wins. With no selected
                // option the value and valid flag stay as returned.
                case 306:
                    if (result.getData() != null) {
                        UserProfileAttribute attr = result.getData().
                                getParcelableExtra("extra_user_profile_attribute");
                        if (attr != null) {
                            for (int i = 0; i < profileAttributes.size(); i++) {
                                if (profileAttributes.get(i).getId() == attr.getId()) {
                                    if (attr.getOptions() != null && !attr.getOptions().isEmpty()) {
                                        for (UserProfileAttribute subAttr : attr.getOptions()) {
                                            if (subAttr.isSelected()) {
                                                attr.setValue(subAttr.getOptionId());
                                                attr.setValid(true);
                                            }
                                        }
                                    }
                                    // The row object is replaced in place at index i, so
                                    // originalAttributes still lines up for hasChanges.
                                    profileAttributes.set(i, attr);
                                    adapter.notifyItemChanged(i);
                                    profileRecyclerView.scrollToPosition(i);
                                }
                            }
                        }
                    }
                    break;
                case 307:
                    if (result.getData() != null) {
                        UserProfileAttribute attr = result.getData().
                                getParcelableExtra("extra_user_profile_attribute");
                        if (attr != null) {
                            for (int i = 0; i < profileAttributes.size(); i++) {
                                if (profileAttributes.get(i).getId() == attr.getId()) {
                                    // All selected option ids are collected into a list value,
                                    // e.g. options 4 and 7 selected give [4, 7]; buildEditRequest
                                    // later sends one entry per id. With no options at all, the
                                    // value and valid flag stay as returned.
                                    // UserGroupListActivity returns its picks in the user-group
                                    // list, each under its group id: they become the options.
                                    if (attr.getUserGroups() != null) {
                                        for (UserProfileAttribute group : attr.getUserGroups()) {
                                            // Copying the group id into the option id lets the
                                            // loop below collect ids the same way for user groups
                                            // and for ordinary choices.
                                            group.setOptionId(group.getId());
                                        }
                                        attr.setOptions(attr.getUserGroups());
                                    }
                                    ArrayList<Object> attrIds = new ArrayList<>();
                                    if (attr.getOptions() != null && !attr.getOptions().isEmpty()) {
                                        for (UserProfileAttribute subAttr : attr.getOptions()) {
                                            if (subAttr.isSelected()) {
                                                attrIds.add(Integer.valueOf(subAttr.getOptionId()));
                                            }
                                        }
                                        // An empty selection marks the row invalid here, which
                                        // matches what validateFields does for a required choice.
                                        if (!attrIds.isEmpty()) {
                                            attr.setValid(true);
                                        } else {
                                            attr.setValid(false);
                                        }
                                        attr.setValue(attrIds);
                                    }
                                    profileAttributes.set(i, attr);
                                    adapter.notifyItemChanged(i);
                                    profileRecyclerView.scrollToPosition(i);
                                }
                            }
                        }
                    }
                    break;
                // Any request code not listed above, including 0 from a result without an intent,
                // is treated as cancelled.
                default:
                    Toast.makeText(EditProfileActivity.this,
                            getString(AppStrings.cancelled), Toast.LENGTH_SHORT).show();
                    break;
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Stores the saved profile, broadcasts it and closes the screen.
     */
    public final void onProfileSaved(UserData data) {
        try {
            // The saved user is stored first, so the broadcast and the caller screen see the
            // updated profile.
            NewPreferenceHelper.saveUserData(EditProfileActivity.this, data);
            userData = data;
            // Other screens listening for this local action receive the saved user together with
            // action id 108.
            broadcastProfileUpdate(data, 108);

            Toast.makeText(EditProfileActivity.this,
                    getString(AppStrings.update_profile_success),
                    Toast.LENGTH_SHORT).show();

            // closeScreen(true) returns the edited flag to the caller or, in the profile flow,
            // opens the next notification screen.
            closeScreen(true);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Broadcast the updated profile through the local broadcast manager.
     */
    public final void broadcastProfileUpdate(UserData updatedUser, int actionId) {
        try {
            // The action string is the same text as the extra key that carries the action id, so
            // receivers must register for that action.
            Intent localIntent = new Intent("extra_user_edit_action");
            localIntent.putExtra("extra_user", updatedUser);
            localIntent.putExtra("extra_user_edit_action", actionId);
            localBroadcastManager.sendBroadcast(localIntent);
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Shows or hides the loader for loading state events.
     */
    private void handleLoadingState(LoadingState state) {
        // Null and any state other than LOADING and LOADING_COMPLETED are ignored here.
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

    /**
     * Handle API / general errors.
     */
    public final void handleGeneralError(Throwable error) {
        // In the profile flow any error ends the screen, which then goes on to the notification
        // screens; otherwise the base error handling shows it.
        if (isFromProfile) {
            closeScreen(false);
        } else {
            handleError(error);
        }
    }

    /**
     * Handle profile-load failure — fall back to the stored user when nothing
     * was loaded yet, otherwise show the error.
     */
    public final void handleProfileLoadError(Throwable error) {
        try {
            // The fallback applies only when nothing has loaded yet. A user built from the stored
            // copy has no profile attributes, so bindUserData shows the picture but no form rows,
            // and Done can then only upload a picture or close.
            if (userData == null) {
                UserData currentUser = NewPreferenceHelper.getUserData(EditProfileActivity.this);
                if (currentUser != null) {
                    // Only id, names, email and thumbnail are copied. If no user is stored,
                    // userData stays null, bindUserData does nothing and isContentShown stays
                    // false.
                    userData = new UserData();
                    userData.setUserId(currentUser.getUserId());
                    userData.setFirstName(currentUser.getFirstName());
                    userData.setLastName(currentUser.getLastName());
                    userData.setEmail(currentUser.getEmail());
                    userData.setThumbnailUrl(currentUser.getThumbnailUrl());
                }
                bindUserData();
                invalidateOptionsMenu();
            } else {
                handleError(error);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Populate UI with the loaded user data.
     */
    public final void onUserDataLoaded(UserData loadedUserData) {
        // A null value is ignored, so the current form stays as it is.
        if (loadedUserData == null) return;
        try {
            userData = loadedUserData;
            // Clones are taken before bindUserData puts the loaded rows into profileAttributes.
            // Later edits change the live rows while the clones keep the loaded values for
            // hasChanges.
            if (loadedUserData.getProfileAttributes() != null && !loadedUserData.getProfileAttributes().isEmpty()) {
                // Keep copies of the loaded attributes to detect unsaved changes
                originalAttributes.clear();
                for (UserProfileAttribute attribute : loadedUserData.getProfileAttributes()) {
                    try {
                        originalAttributes.add((UserProfileAttribute) attribute.clone());
                    } catch (CloneNotSupportedException ex) {
                        logException(ex);
                    }
                }
                // A profile without a first name borrows both names from the stored user, so the
                // picture label and content description still have a name.
                if (TextUtils.isEmpty(userData.getFirstName())) {
                    UserData storedUser = NewPreferenceHelper.getUserData(this);
                    if (storedUser != null) {
                        userData.setFirstName(storedUser.getFirstName());
                        userData.setLastName(storedUser.getLastName());
                    }
                }
            }
            // The menu is invalidated after binding, so onCreateOptionsMenu runs again on the
            // loaded screen.
            bindUserData();
            invalidateOptionsMenu();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Apply country list to the attribute adapter after the ViewModel loads it.
     */
    public final void onCountriesLoaded(List list) {
        try {
            // An empty list is ignored and the adapter keeps its current country list; a null list
            // throws and is logged.
            if (list.size() > 0) {
                countryCodes = new ArrayList<>();
                countryCodes.addAll(list);
                // A new adapter is built because the old one was constructed with the old country
                // list. It gets the same profileAttributes list, so row edits are kept.
                adapter = new ProfileAdapter(profileAttributes,
                        this, EditProfileActivity.this, viewModel,
                        this, this, countryCodes);
                profileRecyclerView.setAdapter(adapter);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Opens the album picker with the given file checked.
     */
    @Override
    public void onMediaSelected(AlbumFile selectedImage) {
        // The checked list holds just this file, and the picker runs in single-selection mode with
        // camera and crop turned off. The picked files go to onImageSelected; cancelling does
        // nothing.
        if (selectedImage != null) {
            try {
                ArrayList<AlbumFile> albumFiles = new ArrayList<>();
                albumFiles.add(selectedImage);
                // The widget colours come from hex strings, and Color.parseColor throws on a
                // malformed string. Any exception here leaves the picker closed.
                Widget widget = Widget.newBuilder(NewPreferenceHelper.appContext)
                        .statusBarColor(Color.parseColor(toolbarBackgroundHex))
                        .toolbarColor(Color.parseColor(toolbarForegroundHex))
                        .navigationBarColor(Color.parseColor(defaultToolbarBackground))
                        .build();

                PickerFactory.image(this)
                        .checkedList(albumFiles)
                        .camera(false)
                        .title("")
                        .excludedFiles(new ArrayList<>())
                        .filter(null)
                        .singleSelection(true)
                        .startPosition(0)
                        .columnCount(2)
                        .previewEnabled(false)
                        .selectCount(6)
                        .widget(widget)
                        .cropEnabled(false)
                        .onResult(files -> onImageSelected(files))
                        .onCancel(msg -> onAlbumCancelled(msg))
                        .start();
            } catch (Exception ex) {
            }
        }
    }

    public static void onAlbumCancelled(String message) {
    }

    @Override
    public void onMediaListSelected(ArrayList<AlbumFile> albumFiles) {
    }

    /**
     * Uses the first picked file. Its path becomes selectedImagePath, which hasChanges and Done
     * read. It is decoded at screen width for the preview, and the path also becomes
     * profileImageUrl for the viewer. An empty list leaves everything unchanged.
     */
    public final void onImageSelected(ArrayList<AlbumFile> selectedImage) {
        try {
            if (!selectedImage.isEmpty()) {
                selectedAlbumFiles = selectedImage;
                if (selectedAlbumFiles.size() > 0) {
                    selectedImagePath = selectedAlbumFiles.get(0).getPath();
                    // The bitmap is scaled to the screen width in dp and the picture view's
                    // current height.
                    Bitmap myBitmap = BitmapHelper.decodeScaledBitmap(selectedImagePath, screenWidthInDp,
                            profileImageView.getHeight());
                    profileImageView.setImageBitmap(myBitmap);
                    profileImageUrl = selectedImagePath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retry button click.
     */
    private void onRetryClick(View view) {
        onRetry();
    }

    /**
     * Hides the empty state and requests the profile again; the result arrives through the same
     * observers as the first load.
     */
    @Override
    public void onRetry() {
        try {
            hideEmptyState();
            viewModel.loadProfile();
        } catch (Exception ex) {
            logException(ex);
        }
    }

    private void showProgressDialog() {
        try {
            // The dialog is built over uploadMediaTypes, so it works on the batches that
            // matchUploadedMedia has just filled in. onMediaUploaded dismisses it.
            progressDialog = new UploadProgressDialog(EditProfileActivity.this,
                    uploadMediaTypes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        progressDialog.show();
    }

    /**
     * Only marks the open dialog as cancelled. onMediaUploaded is what saves, so without it no
     * save is sent.
     */
    @Override
    public void onUploadCancelled() {
        if (progressDialog != null) {
            progressDialog.setCancelled(true);
        }
    }

    /**
     * Pairs the server response with the first upload batch that has as many files as there are
     * responses and whose file paths contain every response's file name. That batch then receives
     * the signed URLs and media ids, and matchedMediaCount goes up by one. The method returns
     * after the first match, so each call matches at most one batch.
     */
    private void matchUploadedMedia(List<UploadedMediaResponse> responses) {
        int l = 0;
        for (int i = 0; i < uploadMediaTypes.size(); i++) {
            // Batches with a different file count are skipped without comparing names.
            if (uploadMediaTypes.get(i).getFilePaths().size() == responses.size()) {
                int mediaCount = 0;
                for (int j = 0; j < uploadMediaTypes.get(i).getFilePaths().size(); j++) {
                    String uri = uploadMediaTypes.get(i).getFilePaths().get(j);
                    for (int k = 0; k < responses.size(); k++) {
                        // The file name is the last path segment of the response. For example,
                        // "user/41/a.jpg" gives "a.jpg", which matches a local path such as
                        // "/DCIM/a.jpg".
                        String[] pathSegments = responses.get(k).getFilePath().split("/");
                        List<String> filePath = Arrays.asList(pathSegments);
                        String fileName = filePath.get(filePath.size() - 1);
                        if (uri.contains(fileName)) {
                            mediaCount += 1;
                        }
                    }
                }

                // Each path is checked against every response, so one path and one response whose
                // names match give 1, which equals responses.size().
                if (mediaCount == responses.size()) {
                    matchedMediaCount += 1;
                    ArrayList<String> arrSignedUrl = new ArrayList<>();
                    ArrayList<String> arrMediaID = new ArrayList<>();

                    // l starts at 0, and the method returns right after this loop, so every
                    // response is copied once.
                    for (; l < responses.size(); l++) {
                        arrSignedUrl.add(responses.get(l).getUrl());
                        // The single-value setters end up with the last response, while the lists
                        // built alongside keep every response.
                        uploadMediaTypes.get(i).setSignedUrl(responses.get(l).getUrl());
                        uploadMediaTypes.get(i).setMediaId(responses.get(l).getId());
                        arrMediaID.add(String.valueOf(responses.get(l).getId()));
                    }

                    uploadMediaTypes.get(i).setMediaIds(arrMediaID);
                    uploadMediaTypes.get(i).setSignedUrls(arrSignedUrl);

                    logErrorMessage("arrSignedUrl => " + arrSignedUrl);
                    logErrorMessage("arrMediaID => " + arrMediaID);
                    return;
                }
            }
        }
    }

    /**
     * Collects the uploaded media ids and sends the save request. buildEditRequest adds those ids,
     * and success comes back through onProfileSaved.
     */
    @Override
    public void onMediaUploaded(UploadType uploadType, List<UploadedMedia> uploadedMediaList) {
        try {
            progressDialog.dismiss();
            progressDialog.dismiss();
            for (UploadedMedia uploadedMedia : uploadedMediaList) {
                mediaIds.add(String.valueOf(uploadedMedia.getMediaId()));
            }
            // The save sent here is the same request Done sends when no picture was picked, plus
            // the media ids.
            viewModel.updateProfile(buildEditRequest());
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Asks the server for pre-signed upload URLs for the files in batch 0. The response is matched
     * back to the batch, and the upload dialog opens once every batch has been matched.
     */
    public void requestMediaUpload(String type) throws Exception {
        String[] segments = new String[uploadMediaTypes.get(0).getFilePaths().size()];
        for (int i = 0; i < uploadMediaTypes.get(0).getFilePaths().size(); i++) {
            String uri = uploadMediaTypes.get(0).getFilePaths().get(i);
            // The file name is the last segment of the path. For example,
            // "/storage/emulated/0/DCIM/a.jpg" gives "a.jpg". A path made only of slashes splits
            // into no segments and leaves its slot null.
            String[] pathSegments = uri.split("/");
            List<String> filePath = Arrays.asList(pathSegments);
            String fileName;
            if (filePath.size() > 0) {
                fileName = filePath.get(filePath.size() - 1);
                segments[i] = fileName;
            }
        }

        UploadRequest uploadRequest = new UploadRequest();
        uploadRequest.setType(type);
        // The media type comes from the batch's upload type, which uploadProfileImage sets to
        // UploadType.USER.
        uploadRequest.setMediaType(uploadMediaTypes.get(0).getUploadType().getValue());
        uploadRequest.setFileNames(Arrays.asList(segments));
        // The request runs on the RxJava io scheduler and its results are delivered on the Android
        // main thread, so the callbacks below can touch views and dialogs.
        ApiClient.getInstance().generatePreSignedMediaURL(uploadRequest)
                .doOnSubscribe(disposable -> onUploadSubscribe(disposable))
                .doOnComplete(() -> onUploadComplete())
                .onErrorReturn(error -> onUploadErrorReturn(error))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<List<UploadedMediaResponse>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The subscription is registered with DisposableManager as soon as it
                        // starts.
                        DisposableManager.add(disposable);
                    }

                    @Override
                    public void onNext(BaseModel<List<UploadedMediaResponse>> listBaseModel) {
                        // A null body or null data does nothing: no dialog, no save and no toast.
                        if (listBaseModel != null && listBaseModel.getData() != null) {
                            try {
                                matchUploadedMedia(listBaseModel.getData());
                                // uploadProfileImage sets up one batch, so one successful match
                                // makes 1 == 1 and opens the dialog. Without a match the count
                                // stays 0 and the flow stops here.
                                if (matchedMediaCount == uploadMediaTypes.size()) {
                                    showProgressDialog();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    // A request failure shows the connection error toast and leaves the form as it
                    // was, so Done can be pressed again.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(EditProfileActivity.this,
                                getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static void onUploadSubscribe(Disposable disposable) throws Exception {
    }

    private static void onUploadComplete() throws Exception {
    }

    private static BaseModel onUploadErrorReturn(Throwable error) throws Exception {
        return null;
    }

    /**
     * Opens the drag-to-dismiss viewer with a list of one media item for the given address,
     * passing the picture view along. An empty address is ignored.
     */
    public final void openImagePreview(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                ArrayList<MediaData> mediaDataList = new ArrayList<>();
                MediaData mediaData = new MediaData();
                mediaData.setType(1);
                mediaData.setUrl(url);
                mediaDataList.add(mediaData);
                DragToDismissActivity.launch(this, mediaDataList, 1, 0, profileImageView);
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Starts a fresh upload of selectedImagePath. It clears the earlier batches and resets
     * matchedMediaCount before requesting, so counts left from an earlier try cannot open the
     * dialog early. If uploadMediaTypes is null nothing is sent.
     */
    public final void uploadProfileImage() throws Exception {
        if (uploadMediaTypes != null) {
            uploadMediaTypes.clear();
        }
        matchedMediaCount = 0;

        UploadMediaType uploadMediaType = new UploadMediaType(UploadType.USER,
                getString(AppStrings.media));
        ArrayList<String> imagePaths = new ArrayList<>();
        imagePaths.add(selectedImagePath);
        // imagePaths has just been given one entry, so this mainly guards against a null batch
        // list.
        if (uploadMediaTypes != null && !imagePaths.isEmpty()) {
            uploadMediaType.setFilePaths(imagePaths);
            uploadMediaTypes.add(uploadMediaType);
            requestMediaUpload("");
        }
    }

    /**
     * Finishes the screen. When opened from the profile flow, opens the notification
     * permission or notification configuration screen first; otherwise returns whether
     * the profile was edited to the caller.
     */
    public final void closeScreen(boolean isProfileEdited) {
        // In the profile flow, the notification settings screen opens when notifications are
        // enabled and the permission screen opens otherwise. No result is returned in that case.
        if (isFromProfile) {
            if (NotificationManagerCompat.from(EditProfileActivity.this).areNotificationsEnabled()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_is_from_flow", true);
                AppContentActivity.startScreen(EditProfileActivity.this,
                        AppContentActivity.ScreenType.NOTIFICATION_CONFIGURATION, bundle);
            } else {
                Intent intent = new Intent(EditProfileActivity.this,
                        NotificationPermissionActivityNew.class);
                startActivity(intent);
            }
            finish();
        } else {
            // When there is an edit, the caller receives result code 103 with the edited flag and
            // its own request code. Without an edit it just finishes, and the caller gets no data.
            if (isProfileEdited) {
                Intent intent = new Intent();
                intent.putExtra("IS_PROFILE_EDITED", isProfileEdited);
                intent.putExtra("activity_result_request_code", resultRequestCode);
                setResult(103, intent);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Bind the UserData to views and build the dynamic profile attribute form.
     */
    private void bindUserData() {
        try {
            // Does nothing until userData is set. The picture shows the profile image when there
            // is one, otherwise just the name. The form rows are replaced only when the profile
            // has attributes.
            if (userData != null) {
                llProfilePic.setVisibility(View.VISIBLE);

                // The loaded image address is remembered in profileImageUrl so the picture can be
                // tapped to open the viewer.
                if (!TextUtils.isEmpty(userData.getProfileImage())) {
                    String imageUrl = userData.getProfileImage();
                    profileImageUrl = imageUrl;
                    originalImageUrl = imageUrl;
                    if (!TextUtils.isEmpty(userData.getFirstName())) {
                        if (!TextUtils.isEmpty(userData.getLastName())) {
                            profileImageView.setContentDescription(getString(AppStrings.image_for)
                                    + Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
                            profileImageView.setImage(Utilities.getName(userData.getFirstName(), userData.getLastName()), imageUrl);
                        } else {
                            profileImageView.setContentDescription(getString(AppStrings.image_for)
                                    + Utilities.getUserName(userData.getFirstName(), ""));
                            profileImageView.setImage(Utilities.getName(userData.getFirstName(), ""), imageUrl);
                        }
                    } else if (!TextUtils.isEmpty(imageUrl)) {
                        // With an image but no first name, a single space is passed as the name,
                        // and no content description is set.
                        profileImageView.setImage(" ", imageUrl);
                    }
                } else if (!TextUtils.isEmpty(userData.getFirstName())) {
                    if (!TextUtils.isEmpty(userData.getLastName())) {
                        profileImageView.setContentDescription(getString(AppStrings.image_for)
                                + Utilities.getUserName(userData.getFirstName(), userData.getLastName()));
                        profileImageView.setImage(Utilities.getName(userData.getFirstName(), userData.getLastName()), "");
                    } else {
                        profileImageView.setContentDescription(getString(AppStrings.image_for)
                                + Utilities.getUserName(userData.getFirstName(), ""));
                        profileImageView.setImage(Utilities.getName(userData.getFirstName(), ""), "");
                    }
                }

                // A profile without attributes leaves the form as it is, which after initViews
                // means empty.
                if (userData.getProfileAttributes() != null && !userData.getProfileAttributes().isEmpty()) {
                    // Old row views are removed from the layout manager before the list is
                    // swapped, so no view from the previous form stays on screen.
                    profileRecyclerView.getLayoutManager().removeAllViews();
                    profileAttributes.clear();
                    profileAttributes.addAll(userData.getProfileAttributes());
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Returns false when the month or day part of a yyyy-MM-dd date is "00".
     */
    public boolean isValidBirthdate(String value) {
        // Expects three dash-separated parts, year first. For example, "1990-02-00" gives day "00"
        // and returns false, and "1990-02-14" returns true. A value with fewer than three parts
        // throws, and validateFields logs the exception.
        String[] splitData = value.split("-");
        String year = splitData[0];
        String month = splitData[1];
        String day = splitData[2];
        return !(day.equals("00") || month.equals("00"));
    }

    /**
     * Builds the save request from the current rows. userData must already be set, because its
     * user id is read first. Rows whose value fits none of the cases below are left out.
     */
    public final EditProfileRequestModel buildEditRequest() {
        EditProfileRequestModel model = new EditProfileRequestModel();
        model.setUserId(userData.getUserId());

        // Ids come from onMediaUploaded; without a picture upload the list is empty and no media
        // id is added.
        if (mediaIds != null && !mediaIds.isEmpty()) {
            for (String mediaId : mediaIds) {
                model.addMediaId(mediaId);
            }
        }

        ArrayList<EditProfileAttribute> attributesList = new ArrayList<>();
        try {
            for (int i = 0; i < profileAttributes.size(); i++) {
                // A list value becomes one entry per element with the same id and key. For
                // example, [4, 7] gives two entries with values 4 and 7, and an empty list adds
                // nothing.
                if (profileAttributes.get(i).getValue() instanceof List) {
                    if (!((List) profileAttributes.get(i).getValue()).isEmpty()) {
                        for (int checkedItemsCount = 0;
                             checkedItemsCount < ((List) profileAttributes.get(i).getValue()).size();
                             checkedItemsCount++) {
                            EditProfileAttribute editProfileAttribute = new EditProfileAttribute();
                            editProfileAttribute.setId(profileAttributes.get(i).getId());
                            editProfileAttribute.setKey(profileAttributes.get(i).getKey());
                            editProfileAttribute.setValue(((List) profileAttributes.get(i).getValue()).get(checkedItemsCount));
                            attributesList.add(editProfileAttribute);
                        }
                    }
                } else {
                    // String and Integer values are sent with their default-value flag. A
                    // colleague row with no value is also sent, with a null value, so the server
                    // sees the cleared pick.
                    if ((profileAttributes.get(i).getValue() instanceof String) ||
                            (profileAttributes.get(i).getValue() instanceof Integer) ||
                            (AttributeKeys.isUserAttribute(profileAttributes.get(i).getKey()) && profileAttributes.get(i).getValue() == null)) {
                        EditProfileAttribute editProfileAttribute = new EditProfileAttribute();
                        editProfileAttribute.setId(profileAttributes.get(i).getId());
                        editProfileAttribute.setKey(profileAttributes.get(i).getKey());
                        editProfileAttribute.setValue(profileAttributes.get(i).getValue());
                        editProfileAttribute.setDefaultValue(profileAttributes.get(i).isDefaultValue());
                        attributesList.add(editProfileAttribute);
                    } else {
                        // A non-null value of another type with an attached user is sent as that
                        // user's id.
                        if (profileAttributes.get(i).getValue() != null &&
                                profileAttributes.get(i).getUser() != null) {
                            EditProfileAttribute editProfileAttribute = new EditProfileAttribute();
                            editProfileAttribute.setId(profileAttributes.get(i).getId());
                            editProfileAttribute.setKey(profileAttributes.get(i).getKey());
                            editProfileAttribute.setValue(profileAttributes.get(i).getUser().getUserId());
                            attributesList.add(editProfileAttribute);
                        } else if (!profileAttributes.get(i).isRequired() &&
                                profileAttributes.get(i).getValue() == null) {
                            // An optional row with a null value is sent with an explicit null; a
                            // required row with a null value is left out.
                            EditProfileAttribute editProfileAttribute = new EditProfileAttribute();
                            editProfileAttribute.setId(profileAttributes.get(i).getId());
                            editProfileAttribute.setKey(profileAttributes.get(i).getKey());
                            editProfileAttribute.setValue(null);
                            attributesList.add(editProfileAttribute);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            logException(ex);
        }

        // Rows that threw during the loop are missing, but everything built before the exception
        // is still sent.
        model.setAttributes(attributesList);
        return model;
    }

    /**
     * Sets both static update flags. A cancelled picker in onPickerResult clears isProfileUpdated
     * again.
     */
    public final void markPreferencesUpdated() {
        NewPreferenceHelper.isProfileUpdated = true;
        NewPreferenceHelper.isPreferenceUpdated = true;
    }
}
