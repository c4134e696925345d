/*
 * Screen that either creates a group from users passed in the launch intent or edits an existing
 * group's name and image, depending on which extra is present. onCreate reads the extras, binds
 * views, registers LiveData observers and fills in edit mode. Save checks the name and network,
 * then either sends the create or update JSON straight away, or first asks the API for a signed
 * upload URL and shows an UploadProgressDialog. After onMediaUploaded stores the uploaded URL in
 * imageUrl, the JSON is sent. A create result opens the dashboard; an update result goes back to
 * the caller as RESULT_OK.
 */
package com.cybenex.hechat.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import utils.AppUtils;

import androidx.activity.OnBackPressedCallback;

import listeners.TextWatcherListener;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cybenex.base.model.UserData;
import com.cybenex.common.view.MLRoundedImageView;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.content.views.RecognizedUserView;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.hechat.new_models.CreateGroupResult;
import com.cybenex.hechat.new_models.GroupDetailResult;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import androidx.activity.result.ActivityResultLauncher;

import app.comment.UploadProgressDialog;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import imaging.BitmapHelper;
import imaging.ImageLoader;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.ApiClient;
import disposables.DisposableManager;
import listeners.ClickListenerWrapper;

import mvp.MvpActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import picker.PickerFactory;

import resources.AppStrings;
import resources.IdRes;
import resources.LayoutRes;

import styling.ButtonStyler;

import media.UploadType;

import upload.UploadRequest;
import upload.UploadedMediaResponse;
import viewmodels.CreateGroupViewModel;

public class CreateGroupActivity extends MvpActivity<CreateGroupViewModel> implements View.OnClickListener, MediaUploadItemView.UploadListener, TextWatcherListener {
    /**
     * Set only when launched through launchForResult; non-null switches the screen into edit mode
     * and supplies the room id and original name to buildUpdateJson.
     */
    public GroupDetails groupDetails;
    public RelativeLayout imageLayout;
    public MLRoundedImageView groupImage;
    public RecognizedUserView userListView;
    public FloatingActionButton saveButton;
    public EditText groupNameEdit;
    public TextView suggestionText;
    public TextView participantsText;
    public RelativeLayout historyLayout;
    public Switch showHistorySwitch;
    /**
     * Set only by launchWithUsers; a non-empty list means a new group is created with these users,
     * otherwise save sends an update.
     */
    public ArrayList<UserData> userList;
    /**
     * Local path of the picked image; when non-empty, save uploads it before creating or updating
     * the group.
     */
    public String imagePath;
    /**
     * Single upload entry built on save, later filled with the signed URL and media id from
     * requestSignedUrl.
     */
    public UploadMediaType uploadMediaType;
    public UploadProgressDialog pickerDialog;
    /**
     * Holds at most that one upload entry; it is handed to the progress dialog, and cleared on
     * each save with an image and on cancel.
     */
    public ArrayList<UploadMediaType> mediaList;
    /**
     * Echoed back in the result intent so the caller can match the reply.
     */
    public int resultRequestCode = 0;
    /**
     * Empty until an upload finishes; the "image" key is added to the JSON only when this is
     * non-empty.
     */
    public String imageUrl = "";


    /**
     * Create mode: passes the chosen users and starts the screen without expecting a result.
     */
    public static void launchWithUsers(Activity newGroupListActivity, ArrayList<UserData> userList) {
        Intent intent = new Intent(newGroupListActivity, CreateGroupActivity.class);
        intent.putParcelableArrayListExtra("extra_user_list", userList);
        newGroupListActivity.startActivity(intent);
    }

    /**
     * Edit mode: launches through the caller's editGroupLauncher, so the RESULT_OK intent from
     * observeGroupDetailResult reaches that caller.
     */
    public static void launchForResult(GroupDetailsActivity groupDetailsActivity, GroupDetails groupDetails, int requestCode) {
        Intent intent = new Intent(groupDetailsActivity, CreateGroupActivity.class);
        intent.putExtra("extra_group_info", groupDetails);
        intent.putExtra("activity_result_request_code", requestCode);
        groupDetailsActivity.editGroupLauncher.launch(intent);
    }

    /**
     * Extras that are absent leave the fields null, and the request code falls back to 0.
     */
    private void readIntentExtras() throws Exception {
        groupDetails = getIntent().getParcelableExtra("extra_group_info");
        userList = getIntent().getParcelableArrayListExtra("extra_user_list");
        resultRequestCode = getIntent().getIntExtra("activity_result_request_code", 0);
    }

    /**
     * Must run after readIntentExtras, because the three update calls read userList. Observers are
     * registered here, during onCreate, so view-model results are tied to this activity's
     * lifecycle.
     */
    private void initViews() throws Exception {
        mediaList = new ArrayList<>();
        imageLayout = findViewById(IdRes.rlImage);
        groupImage = findViewById(IdRes.ivGroup);
        userListView = findViewById(IdRes.rvUserList);
        saveButton = findViewById(IdRes.fabSave);
        ButtonStyler.applyTheme(saveButton);
        groupNameEdit = findViewById(IdRes.etGroupName);
        suggestionText = findViewById(IdRes.tvSuggestion);
        participantsText = findViewById(IdRes.tvParticipants);
        historyLayout = findViewById(IdRes.rl_group_history);
        showHistorySwitch = findViewById(IdRes.switch_show_history);

        updateUserList();
        updateParticipantsText();
        updateHistoryVisibility();

        imageLayout.setOnClickListener(new ClickListenerWrapper(this));
        saveButton.setOnClickListener(new ClickListenerWrapper(this));

        // Save is visible only while the trimmed name has text; typing "   " hides it, typing " A"
        // shows it.
        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        observeGroupDetailResult();
        observeCreateResult();
        observeErrors();
        observePermissionError();
    }

    /**
     * Every request path makes save unclickable first, so any error makes it clickable again
     * before the error is shown.
     */
    private void observeErrors() {
        viewModel.getErrorLiveData().observe(this, new Observer<Throwable>() {
            @Override
            public void onChanged(Throwable e) {
                saveButton.setClickable(true);
                handleError(e);
            }
        });
    }

    /**
     * Shows the chat-permission alert whenever the LiveData emits, whatever the Boolean value is.
     */
    private void observePermissionError() {
        viewModel.getPermissionDeniedLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                try {
                    AppUtils.showAlert(CreateGroupActivity.this, getResources().getString(AppStrings.error), getResources().getString(AppStrings.error_chat_permission));
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Runs after initViews, so the views exist; it replaces the "new group" toolbar title set in
     * onCreate and places the cursor after the prefilled name.
     */
    private void setupEditMode() throws Exception {
        if (groupDetails != null) {
            setupToolbar(getString(AppStrings.Edit_group));
            groupNameEdit.setText(groupDetails.getName());
            groupNameEdit.setSelection(groupNameEdit.getText().length());

            CustomTarget customTarget = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    // The loaded bitmap goes through BitmapHelper.processBitmap before it is
                    // shown.
                    if (bitmap != null) {
                        groupImage.setImageBitmap(BitmapHelper.processBitmap(bitmap));
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // A failed load hides the image view instead of leaving an empty frame.
                    super.onLoadFailed(errorDrawable);
                    groupImage.setVisibility(View.GONE);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {

                }

                @Override
                public void onLoadCleared(Drawable placeholder) {

                }
            };
            // A group with no image URL keeps the image view hidden until the user picks one.
            if (!TextUtils.isEmpty(groupDetails.getImage())) {
                groupImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadBitmap(this, groupDetails.getImage(), customTarget);
            } else {
                groupImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back closes the screen without setting a result, so the caller of launchForResult receives
     * no group details.
     */
    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    /**
     * Returns true without adding any items here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Clicks arrive through ClickListenerWrapper, and the source view is told apart by reference
     * comparison with the two bound views.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v == imageLayout) {
                // Opens the image-only picker; images chosen there reach onImagesSelected, which
                // stores imagePath.
                pickMedia(this, false, PickVisualMedia.ImageOnly.INSTANCE, false);
            } else if (v == saveButton) {
                // Checks run in order: empty name, then a trimmed length over 25, then network. A
                // 30-character name shows the length error; "  Team  " trims to 4 characters and
                // passes.
                if (groupNameEdit.getText().toString().trim().length() == 0) {
                    Toast.makeText(this, getString(AppStrings.enter_group_subject), Toast.LENGTH_SHORT).show();
                } else if ((groupNameEdit.getText().toString().trim().length() > 25)) {
                    Toast.makeText(this, getString(AppStrings.enter_group_subject_length_error), Toast.LENGTH_SHORT).show();
                } else if (!AppUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                } else {
                    // With a picked image, the request waits for the upload: one entry with the
                    // single path replaces mediaList, and requestSignedUrl continues
                    // asynchronously.
                    if (!TextUtils.isEmpty(imagePath)) {
                        saveButton.setClickable(false);
                        uploadMediaType = new UploadMediaType(UploadType.CHAT, getString(AppStrings.images_title));
                        ArrayList<String> uploadMedias = new ArrayList<>();
                        uploadMedias.add(imagePath);
                        uploadMediaType.setFilePaths(uploadMedias);
                        mediaList.clear();
                        mediaList.add(uploadMediaType);
                        requestSignedUrl();
                    } else {
                        saveButton.setClickable(false);
                        // Same create-or-update choice as after an upload: users passed in means
                        // create, otherwise update the existing group.
                        if (userList != null && !userList.isEmpty()) {
                            viewModel.createGroup(buildCreateJson(userList));
                        } else {
                            viewModel.updateGroup(buildUpdateJson());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions here are only printed. A failure after save is made unclickable leaves it
            // unclickable.
            e.printStackTrace();
        }
    }

    /**
     * Builds the create payload: trimmed name, "image" only after an upload, participants as user
     * ids in list order, and the history switch. With two users it sends participants [id1, id2]
     * and isHistoryEnabled from the switch.
     */
    public final JSONObject buildCreateJson(ArrayList<UserData> userList) throws Exception {
        JSONObject groupCreateJson = new JSONObject();
        groupCreateJson.put("name", groupNameEdit.getText().toString().trim());
        if (!TextUtils.isEmpty(imageUrl)) {
            groupCreateJson.put("image", imageUrl);
        }
        JSONArray jsonArray = new JSONArray();
        for (UserData userPair : userList) {
            jsonArray.put(userPair.getUserId());
        }
        groupCreateJson.put("participants", jsonArray);
        boolean isHistoryEnabled = showHistorySwitch.isChecked();
        groupCreateJson.put("isHistoryEnabled", isHistoryEnabled);
        return groupCreateJson;
    }

    /**
     * Builds the update payload around groupDetails' roomId, so it relies on groupDetails being
     * set. The name is sent only if it differs after trimming both sides: "Team " edited to "Team"
     * sends no name key.
     */
    public final JSONObject buildUpdateJson() throws Exception {
        JSONObject groupUpdateJson = new JSONObject();
        groupUpdateJson.put("roomId", groupDetails.getRoomId());
        if (!groupDetails.getName().trim().equals(groupNameEdit.getText().toString().trim())) {
            groupUpdateJson.put("name", groupNameEdit.getText().toString().trim());
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            groupUpdateJson.put("image", imageUrl);
        }
        return groupUpdateJson;
    }

    @Override
    public Class<CreateGroupViewModel> getViewModelClass() {
        return CreateGroupViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_create_group;
    }

    /**
     * Order matters: the default title is set first, the extras are read before initViews uses
     * them, and setupEditMode needs both views and groupDetails. Any exception is logged, and the
     * remaining steps are skipped.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setupToolbar(getString(AppStrings.new_group));
            readIntentExtras();
            initViews();
            setupEditMode();
            registerBackHandler();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onMediaListSelected(ArrayList<AlbumFile> files) {
    }

    @Override
    public void onRetry() {

    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    /**
     * Opens the album picker with the given file preselected and the camera off, and routes its
     * result to onImagesSelected; a null file is ignored and picker exceptions are swallowed.
     */
    @Override
    public void onMediaSelected(AlbumFile albumFile) {
        if (albumFile != null) {
            try {
                ArrayList<AlbumFile> albumFileArrayList = new ArrayList<>();
                albumFileArrayList.add(albumFile);
                PickerFactory.album(this)
                        .selectedFiles(albumFileArrayList)
                        .camera(false)
                        .selectedTag("")
                        .excludedItems(new ArrayList<>())
                        .filter(null)
                        .afterFilterVisibility(true)
                        .startType(0)
                        .itemLimit(2)
                        .allowMultiple(true)
                        .columnCount(6)
                        .widget(Widget.newBuilder(NewPreferenceHelper.appContext)
                                .statusBarColor(Color.parseColor(defaultToolbarBackground))
                                .toolbarColor(Color.parseColor(toolbarBackgroundHex))
                                .navigationBarColor(Color.parseColor(toolbarForegroundHex))
                                .build())
                        .cropEnabled(false)
                        .onResult(this::onImagesSelected)
                        .onError(CreateGroupActivity::onImageChosen).start();
            } catch (Exception ignored) {
            }
        }
    }

    public static void onImageChosen(String s) {

    }

    /**
     * Only the first selected file is used. Its preview is decoded at 75x75 from the URI's path,
     * and imagePath is stored even when decoding returns null. An empty path hides the preview and
     * keeps the previous imagePath.
     */
    public final void onImagesSelected(ArrayList<AlbumFile> result) {
        try {
            if (!result.isEmpty()) {
                ArrayList<String> selectedMediaList = new ArrayList<>();
                if (result.size() > 0) {
                    String imagePath = result.get(0).getPath();
                    if (!TextUtils.isEmpty(imagePath)) {
                        groupImage.setVisibility(View.VISIBLE);
                        Bitmap bitmap = BitmapHelper.decodeScaledBitmap(Uri.parse(imagePath).getPath(), 75, 75);
                        if (bitmap != null) {
                            groupImage.setImageBitmap(bitmap);
                        }
                        this.imagePath = imagePath;
                    } else {
                        groupImage.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar home button goes through the back dispatcher, so the callback from
        // registerBackHandler finishes the screen.
        if (itemId == android.R.id.home) {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }


    /**
     * With three users the participants text is formatted with 3; without users the layout's text
     * is left unchanged.
     */
    public final void updateParticipantsText() throws Exception {
        if (userList != null && !userList.isEmpty())
            participantsText.setText(getString(AppStrings.chat_participants, userList.size()));
    }

    /**
     * The history option only applies when creating, so it is hidden in edit mode, where userList
     * is absent.
     */
    public final void updateHistoryVisibility() {
        if (userList != null && !userList.isEmpty()) {
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The user strip is filled only in create mode; in edit mode it keeps its layout default.
     */
    public final void updateUserList() throws Exception {
        if (userList != null && !userList.isEmpty()) {
            userListView.setRecognizedUserList(userList);
        }
    }

    /**
     * Registered at field initialisation, which meets the Activity Result API rule that launchers
     * are registered before the activity is started.
     */
    public ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(new StartActivityForResult(),
            result -> handleActivityResult(result));

    public final void handleActivityResult(ActivityResult result) {
        // Any result clears the shared DIRECT_CALL_AUDIO_RUNNING flag.
        NewPreferenceHelper.DIRECT_CALL_AUDIO_RUNNING = false;
        try {
            result.getResultCode();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * On a successful create, opens the dashboard with FLAG_ACTIVITY_CLEAR_TOP, so if a dashboard
     * is already in the task, the activities above it, including this one, are closed.
     */
    public final void observeCreateResult() {
        viewModel.getCreateGroupLiveData().observe(this, new Observer<CreateGroupResult>() {
            @Override
            public void onChanged(CreateGroupResult createGroupResult) {
                Intent intent = new Intent(CreateGroupActivity.this, DashboardActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * On a successful update, returns the new group details and the request code to the caller,
     * then closes.
     */
    public final void observeGroupDetailResult() {
        viewModel.getGroupDetailLiveData().observe(this, new Observer<GroupDetailResult>() {
            @Override
            public void onChanged(GroupDetailResult groupDetailResult) {
                try {
                    Intent intent = new Intent();
                    intent.putExtra("extra_group_info", groupDetailResult.getGroupDetails());
                    intent.putExtra("activity_result_request_code", resultRequestCode);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /** The picked image goes up to a signed URL that the server gives first; the dialog gets that URL and its media id. */
    private void requestSignedUrl() {
        // Asks for one signed URL, using the picked file's base name, with the image media type
        // and the chat content type.
        UploadRequest urlRequest = new UploadRequest();
        urlRequest.setMediaType(UploadType.IMAGE.getValue());
        urlRequest.setContentType(UploadType.CHAT.getValue());
        urlRequest.setFileNames(Collections.singletonList(new File(imagePath).getName()));
        DisposableManager.add(ApiClient.getInstance().generatePreSignedMediaURL(urlRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Only the first returned entry is used, matching the single file name sent;
                    // its URL and id become one-element lists on the upload entry.
                    UploadedMediaResponse signed = response.getData().get(0);
                    uploadMediaType.setSignedUrls(new ArrayList<>(Collections.singletonList(signed.getUrl())));
                    uploadMediaType.setMediaIds(new ArrayList<>(Collections.singletonList(signed.getId())));
                    // The dialog receives mediaList, which holds the entry that now carries the
                    // signed URL.
                    pickerDialog = new UploadProgressDialog(CreateGroupActivity.this, mediaList);
                    pickerDialog.show();
                }, error -> {
                    // A failed URL request makes save clickable again before the error is shown.
                    onUploadError();
                    handleError(error);
                }));
    }

    /** The dialog shows the failure; save can be pressed again. */
    @Override
    public void onUploadError() {
        saveButton.setClickable(true);
    }

    @Override
    public void onMediaUploaded(UploadType uploadType, List<UploadedMedia> uploads) {
        // Logs how many uploads were reported, then continues with the group request.
        Utilities.e("onUpload", String.valueOf(uploads.size()));
        handleUploadedMedia(uploads);
    }

    @Override
    public void onUploadCancelled() {
        // Cancelling makes save clickable again, drops the pending entry so the next save rebuilds
        // it, and marks the dialog as cancelled.
        try {
            saveButton.setClickable(true);
            mediaList.clear();
            pickerDialog.setCancelled(true);
        } catch (Exception e) {
            logException(e);
        }
    }

    private void handleUploadedMedia(List<UploadedMedia> uploadedMediaList) {
        // Takes the uploaded image URL, then creates or updates the group on the main thread
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Each URL overwrites the previous one, so with several uploads the last one wins;
                // an empty list leaves imageUrl unchanged.
                for (UploadedMedia media : uploadedMediaList) {
                    imageUrl = media.getUrl();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onComplete() {
                        try {
                            pickerDialog.dismiss();
                            if (userList != null && !userList.isEmpty()) {
                                viewModel.createGroup(buildCreateJson(userList));
                            } else {
                                viewModel.updateGroup(buildUpdateJson());
                            }
                        } catch (Exception e) {
                            logException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pickerDialog.dismiss();
                        logException(e);
                    }
                });
    }
}
