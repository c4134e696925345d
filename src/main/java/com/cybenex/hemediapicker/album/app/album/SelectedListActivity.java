/*
 * Lets the user review the media files they picked before sending: page through them, caption
 * them, crop images, trim videos, toggle the original flag and delete items, then either check
 * size limits and start an upload, or compress or process the list and return it. Input arrives as
 * intent extras, and output leaves through the static callbacks, which `finish` clears. The local
 * list and `AlbumActivity.checkedAlbumFiles` are kept index-parallel, with the static
 * `currentIndex` marking the item the crop, trim, copy and delete paths act on. `readIntentExtras`
 * must run before any presenter call, since it creates the presenter.
 */
package com.cybenex.hemediapicker.album.app.album;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.hechat.new_models.GroupDetails;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.TrimmerActivity;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.cropper.CropImage;
import com.cybenex.util.Utilities;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

import processing.ProcessTask;

import compression.CompressionTask;

import callback.ResultCallback;

import resources.AppStrings;
import resources.LayoutRes;

import contract.SelectedListPresenter;
import contract.SelectedListView;

import filecopy.FileCopyParams;
import filecopy.FileCopyTask;
import tasks.UploadTask;

import dialog.LoadingDialog;

import files.FilePathResolver;

import presenter.SelectedAdapter;
import presenter.SelectedListPresenterImpl;

import permissions.PermissionConstants;

import theme.ThemeHelper;
import utils.SizeLimits;

/**
 * Implements the view side of the presenter contract and also acts as the callback for the
 * file-copy and upload tasks; `hasPermission` and `REQUIRED_PERMISSION` come from the parent
 * class.
 */
public class SelectedListActivity extends PermissionConstants implements SelectedListView, FileCopyTask.Callback, UploadTask.Callback {

    public SelectedListPresenter presenter;
    public Widget widget;
    public int function, choiceMode;
    public int startPosition, limitCount;
    public boolean allowCaption, allowEdit, allowCompression, editMode;
    public boolean allowMute = false;
    public LoadingDialog progressDialog;
    /**
     * Replaced in `onCreate` by the intent's checked list; every remove or set here is mirrored at
     * the same index in `AlbumActivity.checkedAlbumFiles`.
     */
    public ArrayList<AlbumFile> selectedFiles = new ArrayList<>();
    public ArrayList<MentionedUser> captionMentions = new ArrayList<>();
    /**
     * The intent's caption text and mentions are applied to the first file only.
     */
    public String captionText;

    /**
     * Mode 1 shows a one-based counter, e.g. `currentIndex` 0 of 3 files gives "1 / 3"; mode 2
     * blanks the title; any other mode leaves it unchanged.
     */
    private void updateTitle() {
        switch (choiceMode) {
            case 2: {
                presenter.setTitle("");
                break;
            }
            case 1: {
                presenter.setTitle((currentIndex + 1) + " / " + selectedFiles.size());
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Static so the caller can set them before launching; `finish` nulls both, so each is used for
     * one launch at most.
     */
    public static ResultCallback<ArrayList<AlbumFile>> selectCallback;
    public static ResultCallback<String> cancelCallback;
    /**
     * Static and shared with the result launchers, which read it after the crop or trim screen
     * returns.
     */
    public static int currentIndex;

    private void registerBackCallback() {
        // Back presses go to `cancelSelection` instead of the default back handling, so the cancel
        // callback always fires first.
        this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                cancelSelection();
            }
        });
    }

    /**
     * The dialog is created once and reused; showing is skipped if it is already visible.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setWidget(widget);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void cancelSelection() {
        if (cancelCallback != null) {
            // Must run before `finish`, because `finish` nulls this callback.
            cancelCallback.onResult("User canceled.");
        }
        finish();
    }

    private void startUploadTask() {
        // Passes the whole list and the edit flag; the task reports back to this activity through
        // its callback interface.
        new UploadTask(this, selectedFiles, editMode, this)
                .execute();
    }

    /**
     * Requires the intent to carry extras and a widget. The presenter is created here, so nothing
     * may touch it before this runs; loading stays on until `onCreate` binds the data.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        widget = bundle.getParcelable("KEY_INPUT_WIDGET");
        function = bundle.getInt("KEY_INPUT_FUNCTION");
        choiceMode = bundle.getInt("KEY_INPUT_CHOICE_MODE");
        startPosition = bundle.getInt("KEY_INPUT_CURRENT_POSITION");
        allowCaption = bundle.getBoolean("KEY_INPUT_ALLOW_CAPTION");
        captionText = bundle.getString("KEY_INPUT_CAPTION_TEXT");
        captionMentions = bundle.getParcelableArrayList("KEY_INPUT_CAPTION_MENTION_USER");
        allowEdit = bundle.getBoolean("KEY_INPUT_ALLOW_EDIT");
        allowCompression = bundle.getBoolean("KEY_INPUT_ALLOW_COMPRESSION");
        editMode = bundle.getBoolean("KEY_INPUT_EDIT_MODE");
        limitCount = bundle.getInt("KEY_INPUT_LIMIT_COUNT");
        allowMute = bundle.getBoolean("KEY_INPUT_ALLOW_MUTE");
        GroupDetails eventGroupDetail = (GroupDetails) bundle.getParcelable("extra_group_info");
        presenter = new SelectedListPresenterImpl<>(this, widget, this, allowMute);
        presenter.setCaptionAndEditEnabled(allowCaption, allowEdit);
        presenter.setTopBarColor(widget.getToolBarColor());
        presenter.setBottomBarColor(widget.getToolBarColor());
        presenter.setLoading(true);
        presenter.setGroupDetails(eventGroupDetail);
    }

    /**
     * Registered at construction, as the result API needs, before the activity starts. A result
     * without data, such as a cancelled crop, is ignored.
     */
    public ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getData() != null) {
                        CropImage.ActivityResult cropResult = result.getData().getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                        // Marks the item edited in the shared list, then sends the cropped file
                        // through the same copy path that trimmed videos use.
                        AlbumActivity.checkedAlbumFiles.get(currentIndex).setEdited(true);
                        processVideoPath(cropResult.getUri().getPath());
                    }
                }
            });

    public ActivityResultLauncher<Intent> trimLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onTrimResult(result));

    /**
     * Code 34 is the value `startTrim` puts on its intent and comes back with the trimmed path;
     * code 10 closes this screen; other codes are ignored and any exception is only logged.
     */
    private void onTrimResult(ActivityResult result) {
        try {
            if (result.getData() != null) {
                int requestCode = result.getData().getIntExtra("activity_result_request_code", 0);
                switch (requestCode) {
                    case 34: {
                        if (result.getData() != null) {
                            String srcPath = result.getData().getStringExtra("EXTRA_VIDEO_PATH");
                            AlbumActivity.checkedAlbumFiles.get(currentIndex).setEdited(true);
                            processVideoPath(srcPath);
                        }
                        break;
                    }
                    case 10 : {
                        finish();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onFileEdited(AlbumFile file) {
        selectedFiles.set(currentIndex, file);
        AlbumActivity.checkedAlbumFiles.set(currentIndex, file);
        presenter.bindData(choiceMode, new SelectedAdapter(SelectedListActivity.this, selectedFiles), selectedFiles);
        showItem(currentIndex);
        presenter.setCurrentItem(currentIndex);
        hideProgress();
    }

    /**
     * Writes the final list back to the shared list before notifying the caller, then closes the
     * screen.
     */
    public final void finishWithResult(ArrayList<AlbumFile> listResult) {
        try {
            AlbumActivity.checkedAlbumFiles = listResult;
            if (selectCallback != null)
                selectCallback.onResult(listResult);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processSelection(ArrayList<AlbumFile> listResult) {
        hideProgress();
        if (allowCompression) {
            new CompressionTask(this, listResult, editMode, compressedFiles -> finishWithResult(compressedFiles))
                    .execute();
        } else {
            new ProcessTask(this, listResult, this::finishWithResultList)
                    .execute();
        }
    }


    public final void finishWithResultList(ArrayList<AlbumFile> listResult) {
        try {
            AlbumActivity.checkedAlbumFiles = listResult;
            if (selectCallback != null)
                selectCallback.onResult(listResult);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.setupWindow(this);
        setContentView(LayoutRes.album_activity_selceted_list);
        registerBackCallback();
        readIntentExtras();
        selectedFiles = getIntent().getParcelableArrayListExtra("KEY_INPUT_CHECKED_LIST");
        if (selectedFiles.size()>0) {
            AlbumFile selectedFile = selectedFiles.get(0);
            selectedFile.setCaption(captionText);
            selectedFile.setRawCaption(captionText);
            selectedFile.setMentionedUsers(captionMentions);
            selectedFiles.set(0, selectedFile);
        }
        presenter.bindData(choiceMode, new SelectedAdapter(this, selectedFiles), selectedFiles);
        // Binding is done, so the loading state set in `readIntentExtras` is cleared.
        presenter.setLoading(false);
        currentIndex = startPosition;
        showItem(currentIndex);
        updateTitle();
    }

    // The function runs only to verify the permissions
    @Override
    public void onResume() {
        super.onResume();
        // Only on API 32 and below; without the permission, the screen closes.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (!hasPermission(SelectedListActivity.this, REQUIRED_PERMISSION)) {
                finish();
            }
        }
    }

    @Override
    public void setCurrentItem(int position) {
        presenter.setCurrentItem(position);
    }

    public void hideProgress() {
        // The destroyed check skips dismissing a dialog whose window is already gone.
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        selectCallback = null;
        cancelCallback = null;
        super.finish();
    }

    @Override
    public void updateCaption(int index, String caption) {
        selectedFiles.get(index).setRawCaption(caption);
        if (!TextUtils.isEmpty(caption)) {
            Utilities.e("RawCaption", caption);
        }
    }

    @Override
    public void setMentions(int index, ArrayList<MentionedUser> mentionedUser) {
        selectedFiles.get(index).getMentionedUsers().clear();
        selectedFiles.get(index).getMentionedUsers().addAll(mentionedUser);
    }

    @Override
    public void refreshTitle() {
        updateTitle();
    }

    @Override
    public void setItemCaption(int index, String caption) {
        selectedFiles.get(index).setCaption(caption);
    }

    @Override
    public void startCrop() {
        CropImage.activity(Uri.fromFile(new File(selectedFiles.get(currentIndex).getPath()))).setStatusBarColor(widget.getStatusBarColor()).setNavigationBarColor(widget.getNavigationBarColor()).setToolbarColor(widget.getToolBarColor())
                .setMinCropResultSize(400, 500).setMaxCropResultSize(400, 500).setInitialPadding(0.0f)
                .start(this, cropLauncher);
    }

    @Override
    public void showConverting() {
        showProgress();
        progressDialog.setMessage(AppStrings.album_converting);
    }

    @Override
    public void toggleOriginal() {
        selectedFiles.get(currentIndex).setOriginal(!selectedFiles.get(currentIndex).isOriginal());
        showItem(currentIndex);
    }

    @Override
    public void updateItemInfo(int index) {
        // Guards only against a null list; the index must still be in range.
        if (selectedFiles != null) {
            presenter.bindItemInfo(selectedFiles.get(index));
        }
    }

    @Override
    public void delete() {
        int position = selectedFiles.get(currentIndex).getIndex();
        selectedFiles.remove(currentIndex);
        AlbumActivity.checkedAlbumFiles.remove(currentIndex);
        // Shift the selection order of the files that came after the removed one
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (selectedFiles.get(i).getIndex() > position)
                selectedFiles.get(i).setIndex(selectedFiles.get(i).getIndex() - 1);
        }

        if (currentIndex > 0 && currentIndex >= selectedFiles.size())
            currentIndex--;
        // When the last file is deleted, the select callback gets the empty list. The back
        // dispatch then goes to `cancelSelection`, so the cancel callback fires too.
        if (selectedFiles.size() == 0) {
            if (selectCallback != null)
                selectCallback.onResult(selectedFiles);
            getOnBackPressedDispatcher().onBackPressed();
        } else {
            presenter.bindData(choiceMode, new SelectedAdapter(SelectedListActivity.this, selectedFiles), selectedFiles);
            showItem(currentIndex);
            updateTitle();
        }
    }

    @Override
    public void checkSizeLimits() {
        boolean isAllow = true;
        // Media type 1 is an image, 2 is a video
        for (AlbumFile albumFile : selectedFiles) {
            if(albumFile.getMediaType() == 1) {
                if (!SizeLimits.isImageWithinLimit(SelectedListActivity.this, albumFile.getPath())) {
                    Toast.makeText(this, java.text.MessageFormat.format(getString(AppStrings.upload_media_size_limit_msg), 20, 20), Toast.LENGTH_SHORT).show();
                    isAllow = false;
                }
            } else if(albumFile.getMediaType() == 2) {
                if (!SizeLimits.isVideoWithinLimit(albumFile.getPath())) {
                    Toast.makeText(this, java.text.MessageFormat.format(getString(AppStrings.upload_video_size_limit_msg), SizeLimits.MAX_SIZE, SizeLimits.MAX_SIZE), Toast.LENGTH_SHORT).show();
                    isAllow = false;
                }
            }
        }
        if (isAllow)
            startUploadTask();
    }

    @Override
    public void trimVideo() {
        // Trimming needs a duration over 1000 and an mp4 extension; shorter files do nothing, and
        // other formats show a message. The original path is trimmed, not any edited copy.
        if (selectedFiles.get(currentIndex).getDuration() > 1000) {
            if(selectedFiles.get(currentIndex).getExtension() != null && selectedFiles.get(currentIndex).getExtension().equalsIgnoreCase("mp4"))
                startTrim(Uri.fromFile(new File(selectedFiles.get(currentIndex).getOriginalPath())));
            else
                Toast.makeText(this, getResources().getString(AppStrings.cant_trim), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void showThumbnailProgress() {
        showProgress();
        progressDialog.setMessage(AppStrings.album_thumbnail);
    }

    @Override
    public void showItem(int position) {
        if (AlbumActivity.checkedAlbumFiles != null) {
            AlbumActivity.checkedAlbumFiles.get(position).setChecked(true);
        }
        if (selectedFiles != null) {
            selectedFiles.get(position).setChecked(true);
            currentIndex = position;
            updateTitle();
            presenter.setCurrentItem(position);
            presenter.showEditedState(selectedFiles.get(position).isEdited());
            if (selectedFiles.get(position).getMediaType() == 2) {
                presenter.setMediaType(2);
                presenter.setOriginalChecked(selectedFiles.get(position).isOriginal());
                presenter.bindVideo(selectedFiles.get(position));
                if (selectedFiles.get(position).getDuration() > 0) {
                    presenter.setTrimEnabled(true);
                } else {
                    presenter.setTrimEnabled(false);
                }
            } else if (selectedFiles.get(position).getMediaType() == 3) {
                presenter.setMediaType(3);
                presenter.setTrimEnabled(false);
            } else {
                presenter.setMediaType(1);
                presenter.setTrimEnabled(false);
            }
            // A path containing "http" is treated as remote.
            if(selectedFiles.get(position).getPath() != null && selectedFiles.get(position).getPath().contains("http")) {
                presenter.setRemote(true);
            } else {
                presenter.setRemote(false);
            }
            // Item info is refreshed last, after `currentIndex` has been updated above.
            updateItemInfo(currentIndex);
            ThemeHelper.updateWindow(this);
        }
    }

    @Override
    public void refreshItem(int position) {
        try {
            // Out-of-range positions are skipped, and exceptions are only printed.
            if (selectedFiles != null && position < selectedFiles.size()) {
                presenter.updateItem(position, selectedFiles.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void processVideoPath(String path) {
        // The copy task is built from the current item, so `currentIndex` must not change while it
        // runs; results come back through this activity's callback.
        FileCopyParams fileCopyParams = new FileCopyParams(selectedFiles.get(currentIndex));
        new FileCopyTask(fileCopyParams, this).execute(path);
    }

    public final void startTrim(Uri uri) {
        Intent intent = new Intent(this, TrimmerActivity.class);
        // Sends a resolved file path rather than the URI, plus request code 34, which
        // `onTrimResult` matches to pick up the trimmed file.
        intent.putExtra("EXTRA_VIDEO_PATH", FilePathResolver.getPath(this, uri));
        intent.putExtra("activity_result_request_code", 34);
        trimLauncher.launch(intent);
    }
}
