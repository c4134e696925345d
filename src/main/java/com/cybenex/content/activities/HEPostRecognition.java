package com.cybenex.content.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AttachmentListAdapter;
import adapters.SelectedUserAdapter;
import adapters.UploadItemAdapter;

import app.ui.dialogs.CommonAlertDialog;

import api.ApiClient;
import api.LoadingState;

import androidx.activity.OnBackPressedCallback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import listeners.ClickListenerWrapper;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.content.new_models.Category;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.RecognitionConfig;
import com.cybenex.content.new_models.RecognitionTemplate;
import com.cybenex.content.new_models.Request.AttachmentRequest;
import com.cybenex.content.new_models.Request.ContentPostRequest;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.customview.CategoryChipsView;
import com.cybenex.customview.EventAspectRatioImage;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.DocFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.hemediapicker.attachment.AttachmentSelectionHandlerListActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.Utilities;

import androidx.core.content.ContextCompat;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import io.reactivex.disposables.Disposable;

import listeners.TextWatcherListener;

import photos.MorePhotosAdapter;

import imaging.BitmapHelper;
import imaging.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import androidx.activity.result.ActivityResultLauncher;

import callbacks.DialogCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;

import media.UploadType;

import picker.PickerFactory;

import retrofit2.HttpException;

import permissions.PermissionConstants;

import app.mediapicker.MediaPicker;

import app.comment.UploadProgressDialog;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.Observer;

import resources.AppStrings;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;

import review.ReviewTrigger;

import io.reactivex.schedulers.Schedulers;


import styling.ButtonStyler;

import disposables.DisposableManager;

import upload.UploadRequest;
import upload.UploadedMediaResponse;

import utils.AppUtils;
import utils.FileSizeUtils;
import files.FilePathResolver;

import app.content.vm.ContentViewModel;

/**
 * @Description This activity gives ability to user to give recognition.
 */
public class HEPostRecognition extends BaseActivity<ContentViewModel> implements View.OnClickListener,
        CategoryChipsView.OnTagDeleteListener, AttachmentListAdapter.AttachmentListener,
        AppUtils.CommentUtilsCallback, TextWatcherListener, UploadItemAdapter.UploadItemListener,
        MediaUploadItemView.UploadListener, MorePhotosAdapter.MorePhotosListener,
        SelectedUserAdapter.UserListener {
    /**
     * Attachment entries for the post. submitRecognition empties this list, and buildMediaRequests
     * refills it from the uploaded attachment ids just before the request is built. The back
     * handler also treats a non-empty list as unsaved work.
     */
    public ArrayList<AttachmentRequest> attachmentRequests;
    /**
     * Upload entry for the featured image; null means no image is queued. onMediaSelected and
     * openImageGallery set it, and the image cross button clears it.
     */
    public UploadMediaType imageMediaType;
    /**
     * Upload entry for the featured video; null means no video is queued. It is cleared by either
     * cross button.
     */
    public UploadMediaType videoMediaType;
    /**
     * Point balance from the recognition config. A value of -1 turns off every balance comparison
     * in this class, and null skips the check in bindRecognitionTemplate. showPointsDialog needs
     * it non-null, so onEditPointsClick turns null into -1 first.
     */
    public Integer availablePoints;
    /**
     * Upload entry for the picked documents. It is null when no attachments are selected or the
     * last one was deleted.
     */
    public UploadMediaType attachmentMediaType;
    /**
     * Remaining submissions from the config. Zero or below blocks both picking users and
     * submitting; null leaves both open.
     */
    public Integer availableSubmissions;
    /**
     * Upload entry for the URLs embedded in the rich-text description. It is null when the last
     * editor result carried none.
     */
    public UploadMediaType descriptionMediaType;
    /**
     * Result of the last points-versus-balance check in bindRecognitionTemplate. submitRecognition
     * shows the insufficient-points alert when it is false. It starts false until a template is
     * bound.
     */
    public boolean hasEnoughPoints;
    /**
     * Server media id of the uploaded featured image. It is copied into the post request only when
     * non-null.
     */
    public Integer imageMediaId;
    /**
     * Server media id of the uploaded featured video. It is copied into the post request only when
     * non-null.
     */
    public Integer videoMediaId;
    public RecyclerView userRecycler;
    public RecognitionConfig recognitionConfig;
    public ImageView takePicButton;
    public ImageView imageCrossButton;
    /**
     * Touch-down coordinates saved by onDescriptionTouch, so the matching ACTION_UP can tell a tap
     * from a drag.
     */
    public float touchDownX;
    public ImageView photoIconView;
    public float touchDownY;
    public ImageView takeVideoButton;
    public RelativeLayout morePhotosLayout;
    public ImageView videoCrossButton;
    public RecyclerView mediaRecycler;
    public ImageView videoIconView;
    public MorePhotosAdapter mediaAdapter;
    public ImageView selectedImageView;
    public SelectedUserAdapter userAdapter;
    public ImageView selectedVideoView;
    public LinearLayoutManager mediaLayoutManager;
    public ImageView closeButton;
    public TextView addMediaButton;
    public ImageView editButton;
    public TextView largeAddText;
    public ImageView rewardIcon;
    /**
     * Gallery media ids sent with the post. applyGalleryMediaIds appends to this list, and
     * buildMediaRequests replaces it with the gallery queue entry's ids.
     */
    public ArrayList<Integer> mediaIds;
    public ImageView recognitionTypeImage;
    /**
     * Gallery files shown in the thumbnail strip. It is null until the first gallery pick, and
     * updateGalleryMedia replaces it with a fresh list each time.
     */
    public ArrayList<AlbumFile> selectedGalleryFiles;
    public TextView recognizeLabelText;
    public TextView categoryTitleText;
    public UploadMediaType galleryMediaType;
    public TextView attachmentTitleText;
    /**
     * Used by launchContentUpdate to broadcast the posted content inside the app.
     */
    public LocalBroadcastManager broadcastManager;
    public TextView attachmentText;
    public ImageView featuredIcon;
    public TextView submitText;
    public ImageView moreButton;
    public TextView recognitionTypeLabelText;
    public ImageView attachmentButton;
    public TextView descriptionLabelText;
    public EventAspectRatioImage featuredImage;
    public TextView recognitionTypeText;
    public TextView attachText;
    public TextView pointsText;
    public Button postButton;
    public TextView pointLabelText;
    public TextView addMorePhotosText;
    public TextView rewardTitleText;
    public TextView selectRecognitionText;
    public TextView errorText;
    public TextView makePrivateTitleText;
    public RelativeLayout featuredLayout;
    public TextView makePrivateDescText;
    public TextView pickUserText;
    public Switch makePrivateSwitch;
    public RelativeLayout recognitionTypeLayout;
    public RelativeLayout pickUserLayout;
    public RelativeLayout pickUserTopLayout;
    public LinearLayout rewardLayout;
    public RelativeLayout recognitionTypeValueLayout;
    public ImageView imagePlayIcon;
    public LinearLayout pointLayout;
    /**
     * The chosen recognition type. It is null until a 301 result arrives, and the close button
     * resets it to null. updatePoints edits its points in place.
     */
    public RecognitionTemplate recognitionTemplate;
    public RecyclerView attachmentRecycler;
    public AttachmentListAdapter attachmentAdapter;
    public CategoryChipsView categoryChips;
    public NestedScrollView mainScrollView;
    /**
     * Created by showProgressDialog over the queue. The upload handlers and onUploadCancelled
     * dereference it, so it must exist before uploads report back.
     */
    public UploadProgressDialog progressDialog;
    public PercentRelativeLayout mainLayout;
    public AlbumFile selectedAlbumFile;
    public PercentRelativeLayout mainVideoLayout;
    public AppCompatEditText descriptionEditor;
    public LinearLayoutManager linearLayoutManager;
    /**
     * Upload queue, rebuilt on each submit with one entry per media kind, in the order image,
     * video, description, attachment, gallery. Its size is the target for both uploadCount and
     * completedUploads.
     */
    public ArrayList<UploadMediaType> uploadMediaTypes;
    /**
     * Local URLs embedded in the description, taken from the last editor result.
     * applyDescriptionUploads swaps them pairwise for the uploaded URLs.
     */
    public ArrayList<String> htmlTextUrls;
    public String imagePath;
    public ArrayList<Category> categories;
    public String videoPath;
    public ArrayList<DocFile> attachmentDocs;
    public ArrayList<String> attachmentPaths;
    /**
     * Maps each queue index to its type name for every presigned-URL request issued by
     * uploadMediaItem.
     */
    public Map<Integer, String> uploadedUrlMap = new HashMap<>();
    /**
     * Recipients shown as chips and multiplied into point totals.
     */
    public ArrayList<UserData> users = new ArrayList<>();
    /**
     * Recipients whose ids go into the post. After a user-list result it is the same list object
     * as users.
     */
    public ArrayList<UserData> selectedUsers = new ArrayList<>();
    public Activity activity = this;
    /**
     * Current description HTML; an empty string means nothing has been written. Only the editor
     * result and applyDescriptionUploads change it.
     */
    public String description = "";
    /**
     * Description label text captured before the red asterisk is added. It is passed upper-cased
     * to the editor as its title.
     */
    public String richTextLabel = "";
    /**
     * Last points value confirmed in the points dialog. A value of 0 makes showPointsDialog start
     * from the template's points instead.
     */
    public long pointsQuantity = 0L;
    /**
     * Number of media kinds whose ids have been applied. It is reset on each submit and compared
     * with the queue size to trigger the post.
     */
    public int uploadCount = 0;
    public boolean isPrivate = false;
    /**
     * Private copies made by copyUriToFile for documents that had no direct file path.
     * deleteTempFiles removes the files and empties this list.
     */
    public ArrayList<String> tempFilePaths = new ArrayList<>();
    /**
     * Files returned by the last gallery pick. submitRecognition builds the gallery upload paths
     * from this list, while selectedGalleryFiles drives the strip.
     */
    public ArrayList<AlbumFile> pickedGalleryFiles = new ArrayList<>();
    /**
     * Defaults; onCreate overwrites both limits with the values from the stored config.
     */
    public int maxGalleryCount = 25;
    public int maxAttachmentCount = 10;
    /**
     * Presigned-URL responses matched to a queue entry during this submit. It must equal both the
     * queue size and expectedUploads before the progress dialog opens.
     */
    public int completedUploads = 0;
    /**
     * Number of presigned-URL requests uploadAllMedia issued for this submit.
     */
    public int expectedUploads = 0;
    /**
     * Shared launcher for the attachment selector, the user list and the description editor;
     * onAttachmentResult tells their results apart by a request-code extra. It is registered
     * during field initialization because registerForActivityResult must be called before the
     * activity starts.
     */
    public ActivityResultLauncher<Intent> attachmentLauncher =
            registerForActivityResult(new StartActivityForResult(), result -> onAttachmentResult(result));

    /**
     * Empty doOnSubscribe hook used by uploadMediaItem.
     */
    private static void acceptSubscription(Disposable handle) throws Exception {
    }

    /**
     * Empty doOnTerminate hook used by uploadMediaItem.
     */
    private static void noOpAction() throws Exception {
    }

    /**
     * @Description UI initialization
     */
    private void initViews() throws Exception {
        // Everything below runs once from onCreate. The lists created here must exist before any
        // picker result or submit touches them.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        rewardIcon = findViewById(IdRes.ivReward);
        featuredLayout = findViewById(IdRes.llFeatured);
        pickUserText = findViewById(IdRes.ivPickUser);
        errorText = findViewById(IdRes.tvErrorMessage);
        closeButton = findViewById(IdRes.close);
        editButton = findViewById(IdRes.ivEdit);
        pointsText = findViewById(IdRes.tvPoint);
        pointLabelText = findViewById(IdRes.mTvPointLabel);
        rewardTitleText = findViewById(IdRes.tvRewardTitle);
        pointLayout = findViewById(IdRes.rlPoint);
        recognitionTypeValueLayout = findViewById(IdRes.rlRecognitionTypeValue);
        attachmentRequests = new ArrayList<>();
        attachmentPaths = new ArrayList<>();
        uploadMediaTypes = new ArrayList<>();
        categories = new ArrayList<>();
        recognitionTypeImage = findViewById(IdRes.ivRecognitionTypeImage);
        descriptionEditor = findViewById(IdRes.editor);
        morePhotosLayout = findViewById(IdRes.rlMorePhotos);
        mediaRecycler = findViewById(IdRes.rvMedia);
        // The gallery strip starts with no border, no add button and no list; updateGalleryMedia
        // reveals them after the first pick.
        morePhotosLayout.setBackground(null);
        addMediaButton = findViewById(IdRes.btnAdd);
        largeAddText = findViewById(IdRes.tvLargeAdd);
        addMediaButton.setVisibility(View.GONE);
        mediaRecycler.setVisibility(View.GONE);
        userRecycler = findViewById(IdRes.rvUserList);
        mediaIds = new ArrayList<>();
        addMediaButton.setVisibility(View.GONE);
        mediaRecycler.setVisibility(View.GONE);
        // Gallery thumbnails scroll horizontally, while recipient chips wrap into rows through the
        // flexbox manager.
        mediaLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mediaRecycler.setLayoutManager(mediaLayoutManager);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this, FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        userRecycler.setLayoutManager(layoutManager);
        ButtonStyler.styleButton(addMediaButton, ButtonStyler.getPrimaryColor(this));
        ButtonStyler.applyTextColor(addMediaButton, ButtonStyler.getPrimaryColor(this));
        makePrivateTitleText = findViewById(IdRes.tvMakePrivateTitle);
        makePrivateDescText = findViewById(IdRes.tvMakePrivateDescription);
        makePrivateSwitch = findViewById(IdRes.swMakePrivate);
        featuredIcon = findViewById(IdRes.ivFeatured);
        attachmentButton = findViewById(IdRes.ivAttachment);
        attachmentButton.setOnClickListener(new ClickListenerWrapper(this));
        moreButton = findViewById(IdRes.ivMore);
        featuredImage = findViewById(IdRes.featuredImg);
        attachText = findViewById(IdRes.tvAttach);
        postButton = findViewById(IdRes.postBtn);
        selectRecognitionText = findViewById(IdRes.tvSelectReco);
        addMorePhotosText = findViewById(IdRes.tvAddMorePhotos);
        pickUserLayout = findViewById(IdRes.pickUserLayout);
        rewardLayout = findViewById(IdRes.llReward);
        imagePlayIcon = findViewById(IdRes.ivImagePlay);
        ButtonStyler.styleButton(postButton, ButtonStyler.getPrimaryColor(this), ButtonStyler.getSecondaryColor(this));
        // Both the post button and the submit menu action reset the upload counters before calling
        // submitRecognition.
        postButton.setOnClickListener(this::onSubmitClick);
        // Tapping the add-more-photos text does nothing, because hideSnackBarOnClick is empty.
        addMorePhotosText.setOnClickListener(HEPostRecognition::hideSnackBarOnClick);
        selectRecognitionText.setOnClickListener(this::onRecognitionTypeClick);
        rewardLayout.setOnClickListener(this::onRewardClick);
        // This listener is replaced further down, because a view keeps only its last click
        // listener; pickUserLayout taps therefore reach onClick, which calls pickUsers.
        pickUserLayout.setOnClickListener(this::onPickUserClick);
        addMediaButton.setOnClickListener(this::onAddMediaClick);
        moreButton.setOnClickListener(this::onGalleryAddClick);
        featuredImage.setOnClickListener(this::onFeaturedClick);
        featuredIcon.setOnClickListener(this::onFeaturedIconClick);
        selectedImageView = findViewById(IdRes.selectedImg);
        selectedVideoView = findViewById(IdRes.selectedVideo);
        mainLayout = findViewById(IdRes.main);
        mainVideoLayout = findViewById(IdRes.rlMainVideo);
        mainScrollView = findViewById(IdRes.svMain);
        mainScrollView.setNestedScrollingEnabled(false);
        recognitionTypeLayout = findViewById(IdRes.rlRecognitionType);
        categoryTitleText = findViewById(IdRes.tvCategoryTitle);
        attachmentTitleText = findViewById(IdRes.tvAttachmentTitle);
        attachmentText = findViewById(IdRes.tvAttachment);
        submitText = findViewById(IdRes.tvSubmit);
        attachmentText.setText(getResources().getString(AppStrings.add_attachments));
        recognizeLabelText = findViewById(IdRes.tvRecognizeLabel);
        pickUserTopLayout = findViewById(IdRes.rlPickUserTop);
        recognitionTypeLabelText = findViewById(IdRes.tvRecognitiontypeLabel);
        descriptionLabelText = findViewById(IdRes.tvDescriptionLabel);
        // Read before the asterisk is appended below, so the editor title does not include the
        // '*'.
        richTextLabel = descriptionLabelText.getText().toString();
        recognitionTypeText = findViewById(IdRes.tvRecognitionType);
        takePicButton = findViewById(IdRes.ivTakePic);
        imageCrossButton = findViewById(IdRes.ivImageCross);
        photoIconView = findViewById(IdRes.photoIcon);
        takeVideoButton = findViewById(IdRes.ivTakeVideo);
        videoCrossButton = findViewById(IdRes.ivVideoCross);
        videoIconView = findViewById(IdRes.videoIcon);
        categoryChips = findViewById(IdRes.chipsView);
        categoryChips.setOnTagDeleteListener(this);
        categoryChips.setVisibility(View.VISIBLE);
        // Chips cannot be edited here; removals arrive through onCategoryRemoved.
        categoryChips.setEditable(false);
        attachmentDocs = new ArrayList<>();
        // The adapter is built over attachmentDocs itself. Clearing or refilling that list and
        // then calling notifyDataSetChanged updates the recycler.
        attachmentAdapter = new AttachmentListAdapter(this, attachmentDocs);
        attachmentRecycler = findViewById(IdRes.rvAttachments);
        linearLayoutManager = new LinearLayoutManager(this);
        attachmentRecycler.setLayoutManager(linearLayoutManager);
        attachmentRecycler.setAdapter(attachmentAdapter);
        ButtonStyler.applyBackground(pickUserText, ButtonStyler.getPrimaryColor(this));
        pickUserText.setTextColor(ButtonStyler.getSecondaryColor(this));
        imageCrossButton.setOnClickListener(new ClickListenerWrapper(this));
        submitText.setOnClickListener(new ClickListenerWrapper(this));
        recognitionTypeLayout.setOnClickListener(new ClickListenerWrapper(this));
        closeButton.setOnClickListener(new ClickListenerWrapper(this));
        // Replaces the method-reference listener set earlier on the same view.
        pickUserLayout.setOnClickListener(new ClickListenerWrapper(this));
        pickUserTopLayout.setOnClickListener(new ClickListenerWrapper(this));
        // Required-field labels get a red asterisk appended, but only when the label already has
        // text.
        if (!TextUtils.isEmpty(recognizeLabelText.getText().toString())) {
            recognizeLabelText.setText(ButtonStyler.highlightText(
                    recognizeLabelText.getText().toString() + "*", "*", Color.RED));
        }
        if (!TextUtils.isEmpty(recognitionTypeLabelText.getText().toString())) {
            recognitionTypeLabelText.setText(ButtonStyler.highlightText(
                    recognitionTypeLabelText.getText().toString() + "*", "*", Color.RED));
        }
        if (!TextUtils.isEmpty(descriptionLabelText.getText().toString())) {
            descriptionLabelText.setText(ButtonStyler.highlightText(
                    descriptionLabelText.getText().toString() + "*", "*", Color.RED));
        }
        // The observers are attached before the config load is started.
        observeContentResults();
        observeErrorMessages();
        observeUploadState();
        observeRecognitionConfig();
        observeSubmitErrors();
        viewModel.loadRecognitionConfig();
        // A tap on the description opens the rich-text editor. Long presses are consumed and
        // long-click is disabled, so the field does nothing on a long press.
        descriptionEditor.setOnTouchListener(this::onDescriptionTouch);
        descriptionEditor.setOnLongClickListener(HEPostRecognition::consumeLongClick);
        descriptionEditor.setLongClickable(false);
    }

    /**
     * onErrorReturn handler for uploadMediaItem; it turns any error into a null model.
     */
    private static BaseModel emptyModelOnError(Throwable throwable) throws Exception {
        return null;
    }

    /**
     * Back closes the screen straight away only when there is no description and no attachment
     * request; otherwise the discard dialog asks first. The toolbar home button goes through this
     * same callback.
     */
    private void bindBackPressHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (TextUtils.isEmpty(description) && (attachmentRequests == null || attachmentRequests.isEmpty())) {
                    deleteTempFiles();
                    finish();
                } else {
                    showDiscardDialog();
                }
            }
        });
    }

    /**
     * LOADING calls refreshTheme and LOADING_COMPLETED calls initTracking; all other states are
     * ignored.
     */
    private void handleViewState(LoadingState loadingState) throws Exception {
        switch (loadingState) {
            case LOADING:
                refreshTheme();
                break;
            case LOADING_COMPLETED:
                initTracking();
                break;
            default:
                break;
        }
    }

    private static void hideSnackBarOnClick(View view) {
    }

    /**
     * Zeroing the counters keeps responses from an earlier attempt from counting toward this
     * submit's threshold. Without a network connection only a toast is shown.
     */
    private void onSubmitClick(View view) {
        if (AppUtils.isNetworkAvailable(this)) {
            completedUploads = 0;
            expectedUploads = 0;
            try {
                submitRecognition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returning true marks the long click as handled.
     */
    public static boolean consumeLongClick(View view) {
        return true;
    }

    /**
     * Opens the recognition type list with code 301, the same code whose result onAttachmentResult
     * reads the chosen template from.
     */
    private void onRecognitionTypeClick(View view) {
        try {
            RecognitionTypeActivity.start(301, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the reward details for the template's reward with the claim button hidden. Nothing
     * happens when there is no template or no reward.
     */
    private void onRewardClick(View view) {
        if (recognitionTemplate != null && recognitionTemplate.getReward() != null) {
            Bundle extras = new Bundle();
            extras.putInt("EXTRA_REWARD_ID", recognitionTemplate.getReward().getId());
            extras.putBoolean("EXTRA_REWARD_IS_FROM_MENU", true);
            extras.putBoolean("EXTRA_SHOW_CLAIM_BUTTON", false);
            AppContentActivity.startScreen(activity, AppContentActivity.ScreenType.REWARD_DETAILS, extras);
        }
    }

    private void onPickUserClick(View view) {
        try {
            pickUsers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The add button stays hidden until updateGalleryMedia creates selectedGalleryFiles, and the
     * check stops new picks once maxGalleryCount is reached.
     */
    private void onAddMediaClick(View view) {
        if (selectedGalleryFiles.size() < maxGalleryCount) {
            openMediaPicker();
        }
    }

    /**
     * Unlike the add button, this path opens the picker with no count check.
     */
    private void onGalleryAddClick(View view) {
        openMediaPicker();
    }

    /**
     * No-op cancel handler for the preview started by onMediaSelected(AlbumFile).
     */
    public static void ignoreSelectedPath(String s) {
    }

    /**
     * No-op cancel handler for the gallery preview started by onMediaListSelected.
     */
    public static void ignoreGalleryPickResult(String s) {
    }

    /**
     * Rebuilds the gallery strip from the given files: selectedGalleryFiles becomes a fresh copy,
     * a new adapter is attached, and the bordered strip replaces the large add prompt. Any failure
     * is logged.
     */
    private void updateGalleryMedia(ArrayList<AlbumFile> assets) throws Exception {
        try {
            galleryMediaType = new UploadMediaType(UploadType.CONTENT, UploadType.MEDIA_GALLERY,
                    getString(AppStrings.media));
            ArrayList<String> assetPaths = new ArrayList<>();
            selectedGalleryFiles = new ArrayList<>();
            if (assets != null && assets.size() > 0) {
                selectedGalleryFiles.addAll(assets);
            }
            // The add button hides only at exactly the limit. With maxGalleryCount 25, 25 files
            // hide it and 24 keep it visible.
            if (selectedGalleryFiles.size() == maxGalleryCount) {
                addMediaButton.setVisibility(View.GONE);
            } else {
                addMediaButton.setVisibility(View.VISIBLE);
            }
            mediaAdapter = new MorePhotosAdapter(this, selectedGalleryFiles);
            mediaAdapter.notifyDataSetChanged();
            morePhotosLayout.setVisibility(View.VISIBLE);
            mediaRecycler.setAdapter(mediaAdapter);
            mediaRecycler.setVisibility(View.VISIBLE);
            largeAddText.setVisibility(View.GONE);
            morePhotosLayout.setBackgroundResource(DrawableRes.bg_gray_border);
            addMorePhotosText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Shows the recipient chips and header when users is non-empty, and the pick prompt otherwise.
     * It then rebinds the template so point totals use the new recipient count.
     */
    private void updateUserList() throws Exception {
        if (users != null && users.size() > 0) {
            userRecycler.setVisibility(View.VISIBLE);
            pickUserTopLayout.setVisibility(View.VISIBLE);
            pickUserLayout.setVisibility(View.GONE);
            userAdapter = new SelectedUserAdapter(this, users);
            userRecycler.setAdapter(userAdapter);
            userAdapter.notifyDataSetChanged();
            userRecycler.setBackgroundResource(DrawableRes.bg_gray_border);
        } else {
            pickUserTopLayout.setVisibility(View.GONE);
            userRecycler.setVisibility(View.VISIBLE);
            pickUserLayout.setVisibility(View.VISIBLE);
        }
        // Recomputes hasEnoughPoints for the new users.size(). Exceptions thrown here propagate to
        // onAttachmentResult's catch.
        bindRecognitionTemplate(recognitionTemplate);
    }

    /**
     * Starts the image-and-video picker through pickMedia; failures are only logged.
     */
    private void openMediaPicker() {
        try {
            pickMedia(this, true, PickVisualMedia.ImageAndVideo.INSTANCE, false);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Checks three cases in order: no submissions left, recipient cap reached, or otherwise launch
     * the user list with the current users, per-user points, balance and cap. It dereferences
     * recognitionConfig, so the config must have loaded. Example: with a cap of 5 and five users
     * already chosen, only the max-user toast appears.
     */
    private void pickUsers() throws Exception {
        if (availableSubmissions != null && availableSubmissions <= 0) {
            Toast.makeText(activity, getString(AppStrings.error_insufficient_submission), Toast.LENGTH_SHORT).show();
        } else if (recognitionConfig.getMaxUsers() != null && users.size() >= recognitionConfig.getMaxUsers()) {
            if (recognitionConfig.getMaxUsers() != null) {
                Toast.makeText(activity, getString(AppStrings.max_user, recognitionConfig.getMaxUsers()),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Bundle extras = new Bundle();
            extras.putString("extra_label", getString(AppStrings.search_to_pick_user));
            extras.putString("extra_action", UserListActivity.ListMode.PICK.name());
            if (recognitionTemplate != null) {
                extras.putLong("extra_individual_points", recognitionTemplate.getPoints());
            }
            if (availablePoints != null) {
                extras.putInt("extra_available_points", availablePoints);
            }
            if (recognitionConfig.getMaxUsers() != null) {
                extras.putInt("extra_max_users", recognitionConfig.getMaxUsers());
            }
            extras.putInt("CONTENT_TYPE", 7);
            extras.putParcelableArrayList("extra_user_list", users);
            // Launched through attachmentLauncher with code 302; the picked users come back in the
            // 302 branch of onAttachmentResult.
            UserListActivity.startForResult(this, extras, 302, attachmentLauncher);
        }
    }

    /**
     * Builds the upload progress dialog over the current queue and shows it. show() runs even when
     * construction failed and was only printed.
     */
    private void showProgressDialog() {
        try {
            progressDialog = new UploadProgressDialog(this, uploadMediaTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog.show();
    }

    private void observeUploadState() {
        viewModel.getLoadingStateLiveData().observe(this, loadingState -> onLoadingStateChanged(loadingState));
    }

    @Override
    public void onReconnected() {
    }

    /**
     * Rebuilds the gallery ids and attachment requests from the queue after upload. The gallery
     * entry's ids replace mediaIds, and each attachment id becomes an AttachmentRequest.
     */
    public final void buildMediaRequests() {
        for (int index = 0; index < uploadMediaTypes.size(); index++) {
            if (uploadMediaTypes.get(index).getMediaType() == UploadType.MEDIA_GALLERY) {
                mediaIds.clear();
                mediaIds = uploadMediaTypes.get(index).getMediaIds();
            } else if (uploadMediaTypes.get(index).getMediaType() == UploadType.ATTACHMENT) {
                attachmentRequests.clear();
                for (int attachmentIndex = 0; attachmentIndex < uploadMediaTypes.get(index).getMediaIds().size(); attachmentIndex++) {
                    AttachmentRequest attachmentRequest = new AttachmentRequest();
                    // Fallback name when the DocFile has no display name: a path ending in
                    // /docs/plan.pdf gives plan.pdf.
                    List<String> pathParts = Arrays.asList(uploadMediaTypes.get(index).getFilePaths().get(attachmentIndex).split("/"));
                    // attachmentDocs is read at the same index as the queue's ids and paths, so
                    // all three lists must share one order.
                    if (attachmentDocs != null && !TextUtils.isEmpty(attachmentDocs.get(attachmentIndex).getDisplayName())) {
                        attachmentRequest.setName(attachmentDocs.get(attachmentIndex).getDisplayName());
                    } else {
                        attachmentRequest.setName(pathParts.get(pathParts.size() - 1));
                    }
                    attachmentRequest.setMediaId(uploadMediaTypes.get(index).getMediaIds().get(attachmentIndex));
                    attachmentRequests.add(attachmentRequest);
                }
            }
        }
    }

    /**
     * Deletes each tracked temp copy that still exists, then forgets all of them whether or not
     * the deletion succeeded.
     */
    public final void deleteTempFiles() {
        for (int index = 0; index < tempFilePaths.size(); index++) {
            File tempFile = new File(tempFilePaths.get(index));
            if (tempFile.exists()) {
                if (tempFile.delete()) {
                    System.out.println("file Deleted :" + tempFilePaths.get(index));
                } else {
                    System.out.println("file not Deleted :" + tempFilePaths.get(index));
                }
            }
        }
        tempFilePaths.clear();
    }

    /**
     * Removes the chip and unselects the first category with the same id, then refreshes the count
     * label.
     */
    @Override
    public void onCategoryRemoved(Category category, int position) {
        try {
            categoryChips.removeTag(category);
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getId() == category.getId()) {
                    categories.get(i).setSelected(false);
                    categories.get(i).setChecked(false);
                    break;
                }
            }
            updateCategoryCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class<ContentViewModel> getViewModelClass() {
        return ContentViewModel.class;
    }

    /**
     * Hides the soft keyboard using the focused view's window token; it does nothing when no view
     * has focus.
     */
    public void hideKeyboard() {
        try {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the pick prompt in place of the chip header.
     */
    public final void showPickUserPrompt() {
        pickUserLayout.setVisibility(View.VISIBLE);
        pickUserTopLayout.setVisibility(View.GONE);
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    /**
     * A gesture counts as a tap when both axis movements are at most 100 px. Down at (10,10) and
     * up at (60,90) moves 50 and 80, so it is a tap; up at (150,10) moves 140 and is not.
     */
    public final boolean isTouchClick(float downX, float upX, float downY, float upY) {
        float diffX = Math.abs(downX - upX);
        float diffY = Math.abs(downY - upY);
        float tolerance = 100;
        return !(diffX > tolerance) && !(diffY > tolerance);
    }

    /**
     * Sends the posted content in a local broadcast with action code 11, then deletes the temp
     * copies and closes the screen.
     */
    public final void launchContentUpdate(Content content) throws Exception {
        Intent contentUpdateIntent = new Intent("content_object_update_action");
        contentUpdateIntent.putExtra("extra_content_item", content);
        contentUpdateIntent.putExtra("extra_content_action", 11);
        broadcastManager.sendBroadcast(contentUpdateIntent);
        deleteTempFiles();
        finish();
    }

    /**
     * Shows the selected-category count above the chips, or hides the label when no chips remain.
     */
    public final void updateCategoryCount() {
        if (categoryChips.getTags().size() != 0) {
            categoryTitleText.setVisibility(View.VISIBLE);
            categoryTitleText.setText(getString(AppStrings.selected_categories, categoryChips.getTags().size()));
        } else {
            categoryTitleText.setVisibility(View.GONE);
        }
    }

    /**
     * Only changes what the field shows; description is set separately by the caller.
     */
    public final void setDescriptionText(String descriptionText) {
        try {
            if (descriptionEditor != null) {
                descriptionEditor.setText(descriptionText);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Stores a presigned-URL response on each queue entry whose type matches typeName
     * case-insensitively and whose path count equals the response size. Each matching entry adds
     * one to completedUploads. The entry's single signed URL and media id end up as those of the
     * last response item, and the full lists are stored as well. Example: two gallery paths and
     * two responses give lists of size 2 and add 1 to completedUploads.
     */
    public final void applyUploadedUrls(List<UploadedMediaResponse> list, String typeName) {
        for (int index = 0; index < uploadMediaTypes.size(); index++) {
            if (uploadMediaTypes.get(index).getMediaType().getValue().equalsIgnoreCase(typeName)
                    && uploadMediaTypes.get(index).getFilePaths().size() == list.size()) {
                ArrayList<String> signedUrls = new ArrayList<>();
                ArrayList<Integer> mediaIds = new ArrayList<>();
                completedUploads++;
                for (int innerIndex = 0; innerIndex < uploadMediaTypes.get(index).getFilePaths().size(); innerIndex++) {
                    signedUrls.add(list.get(innerIndex).getUrl());
                    mediaIds.add(list.get(innerIndex).getId());
                    uploadMediaTypes.get(index).setSignedUrl(list.get(innerIndex).getUrl());
                    uploadMediaTypes.get(index).setMediaId(list.get(innerIndex).getId());
                }
                uploadMediaTypes.get(index).setMediaIds(mediaIds);
                uploadMediaTypes.get(index).setSignedUrls(signedUrls);
                BaseActivity.logErrorMessage("arrSignedUrl => " + signedUrls.size());
                BaseActivity.logErrorMessage("arrMediaID => " + mediaIds);
            }
        }
    }

    /**
     * Appends the uploaded gallery ids in order, but only when their count equals the number of
     * selected gallery files; otherwise nothing changes. Runs on an io thread from
     * onGalleryUploaded.
     */
    public final void applyGalleryMediaIds(List<UploadedMedia> uploadedMedia) throws Exception {
        if (selectedGalleryFiles.size() == uploadedMedia.size()) {
            for (int i = 0; i < uploadedMedia.size(); i++) {
                mediaIds.add(uploadedMedia.get(i).getMediaId());
            }
        }
    }

    /**
     * When the counts match, adds one request per attachment named by its display name, then sets
     * ids by position, so request i pairs attachmentDocs[i] with upload i. Ids are assigned from
     * index 0, which relies on submitRecognition having emptied attachmentRequests. If the counts
     * differ, nothing is added.
     */
    public final void applyAttachmentIds(List<UploadedMedia> list) throws Exception {
        if (attachmentDocs.size() == list.size()) {
            for (int index = 0; index < attachmentDocs.size(); index++) {
                AttachmentRequest attachmentRequest = new AttachmentRequest();
                attachmentRequest.setName(attachmentDocs.get(index).getDisplayName());
                attachmentRequests.add(attachmentRequest);
            }
            for (int attachmentIndex = 0; attachmentIndex < list.size(); attachmentIndex++) {
                attachmentRequests.get(attachmentIndex).setMediaId(list.get(attachmentIndex).getMediaId());
            }
        }
    }

    /**
     * Renders the template (privacy lock, name, icon, points and reward), then checks whether the
     * balance covers points times recipients. The rendering is skipped for a null argument, but
     * the name, icon and final points code read the recognitionTemplate field.
     */
    public final void bindRecognitionTemplate(RecognitionTemplate template) throws Exception {
        if (template != null) {
            // A private template forces the switch on and locks it. Otherwise the switch is
            // unlocked and its listener keeps isPrivate in sync.
            if (template.isPrivate()) {
                makePrivateSwitch.setChecked(true);
                makePrivateSwitch.setClickable(false);
                isPrivate = true;
            } else {
                makePrivateSwitch.setClickable(true);
                makePrivateSwitch.setOnCheckedChangeListener((button, checked) -> onPrivateToggled(button, checked));
            }
            recognitionTypeLayout.setVisibility(View.GONE);
            recognitionTypeValueLayout.setVisibility(View.VISIBLE);
            recognitionTypeText.setText(recognitionTemplate.getName());
            if (!TextUtils.isEmpty(recognitionTemplate.getIconUrl())) {
                recognitionTypeImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().load(this, recognitionTemplate.getIconUrl(),
                        recognitionTypeImage, DrawableRes.ic_content_placeholder);
            } else {
                recognitionTypeImage.setVisibility(View.GONE);
            }
            // Zero points shows the points row only when the points are editable. Positive points
            // always show the row, with the edit button only when editable.
            if (template.getPoints() == 0L) {
                if (template.isPointsEditable()) {
                    pointLayout.setVisibility(View.VISIBLE);
                } else {
                    pointLayout.setVisibility(View.GONE);
                }
            } else if (template.getPoints() > 0L) {
                pointLayout.setVisibility(View.VISIBLE);
                if (template.getPoints() == 1L) {
                    pointsText.setText(getResources().getString(AppStrings.point) + String.valueOf(template.getPoints()));
                } else {
                    pointsText.setText(getResources().getString(AppStrings.points) + String.valueOf(template.getPoints()));
                }
                if (template.isPointsEditable()) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                }
            }
            if (template.getReward() != null) {
                rewardLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(template.getReward().getTitle())) {
                    rewardTitleText.setText(template.getReward().getTitle());
                }
                if (!TextUtils.isEmpty(template.getReward().getImageUrl())) {
                    ImageLoader.getInstance().load(this, template.getReward().getImageUrl(), rewardIcon);
                } else {
                    rewardIcon.setImageDrawable(getDrawable(DrawableRes.ic_gift_img));
                }
            } else {
                rewardLayout.setVisibility(View.GONE);
            }
            // Reward type 2 shows the reward row with the template's reward text, even when there
            // is no reward object.
            if (template.getRewardType() == 2) {
                rewardLayout.setVisibility(View.VISIBLE);
                rewardTitleText.setText(template.getRewardText());
            }
            editButton.setOnClickListener(view -> onEditPointsClick(view));
        }
        // Example: 10 points, three users and a balance of 25 gives 30 > 25, so hasEnoughPoints is
        // false and the error shows. With no users the total is just 10. A balance of null or -1
        // skips the check.
        long totalPoints = users != null && !users.isEmpty()
                ? recognitionTemplate.getPoints() * users.size() : recognitionTemplate.getPoints();
        if (availablePoints != null && availablePoints.intValue() != -1 && totalPoints > availablePoints.intValue()) {
            hasEnoughPoints = false;
            errorText.setVisibility(View.VISIBLE);
        } else {
            hasEnoughPoints = true;
            errorText.setVisibility(View.GONE);
        }
        // Overwrites the points text set above with a spaced label. The singular label is used
        // only for exactly 1.
        if (recognitionTemplate.getPoints() == 1L) {
            pointsText.setText(activity.getString(AppStrings.point) + " " + recognitionTemplate.getPoints());
        } else {
            pointsText.setText(activity.getString(AppStrings.points) + " " + recognitionTemplate.getPoints());
        }
    }

    /**
     * Keeps the id of the last item. For a single image that is its id; an empty list leaves the
     * previous value.
     */
    public final void applyImageMediaId(List<UploadedMedia> list) throws Exception {
        for (UploadedMedia uploadedMedia : list) {
            imageMediaId = uploadedMedia.getMediaId();
        }
    }

    /**
     * Stores the video path, shows the play icon and draws a 1.77 aspect-ratio thumbnail from
     * selectedAlbumFile's path. onMediaSelected sets that field to the same file before calling.
     */
    public final void loadVideoThumbnail(AlbumFile videoFile) throws Exception {
        videoPath = videoFile.getPath();
        imagePlayIcon.setVisibility(View.VISIBLE);
        featuredImage.setAspectRatio(1.77);
        showFeaturedImage(selectedAlbumFile.getPath(), featuredImage);
    }

    /**
     * Swaps each local URL in the description for the uploaded URL at the same index, trimming
     * first, but only when both lists have the same length. Example: two embedded URLs and two
     * uploads give two replacements; three uploads for two URLs give none.
     */
    public final void applyDescriptionUploads(List<UploadedMedia> list) throws Exception {
        if (list.size() == htmlTextUrls.size()) {
            for (int index = 0; index < htmlTextUrls.size(); index++) {
                description = description.trim().replace(htmlTextUrls.get(index), list.get(index).getUrl());
            }
        }
    }

    /**
     * Confirming deletes the temp copies and closes the screen; cancelling leaves everything as it
     * was.
     */
    public final void showDiscardDialog() {
        Dialog confirmDialog = new CommonAlertDialog(this,
                new DialogCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        deleteTempFiles();
                        finish();
                    }
                },
                new CommonAlertModel(
                        getString(AppStrings.discard),
                        getString(AppStrings.discard_changes),
                        getString(AppStrings.ok),
                        getString(AppStrings.cancel)
                )
        );
        confirmDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        confirmDialog.show();
    }

    @Override
    public boolean isContentShown() {
        return true;
    }

    /**
     * Keeps the id of the last item; an empty list leaves the previous value.
     */
    public final void applyVideoMediaId(List<UploadedMedia> list) throws Exception {
        for (UploadedMedia uploadedMedia : list) {
            videoMediaId = uploadedMedia.getMediaId();
        }
    }

    public final void scrollToAttachments() {
        mainScrollView.scrollTo(0, attachmentTitleText.getTop());
    }

    /**
     * Rebuilds the upload queue from the held media entries, then validates in a fixed order:
     * recipients, recognition type, point balance, description present, description length, enough
     * points, remaining submissions. Each failed check empties the queue again. When all checks
     * pass, it posts straight away if there is no media and starts the uploads otherwise.
     */
    public final void submitRecognition() throws Exception {
        // A missing or non-submittable config shows the cannot-submit alert instead.
        if (recognitionConfig != null && recognitionConfig.canSubmit()) {
            uploadCount = 0;
            uploadMediaTypes.clear();
            attachmentRequests.clear();
            if (imageMediaType != null) {
                uploadMediaTypes.add(imageMediaType);
            }
            if (videoMediaType != null) {
                uploadMediaTypes.add(videoMediaType);
            }
            if (descriptionMediaType != null) {
                uploadMediaTypes.add(descriptionMediaType);
            }
            if (attachmentMediaType != null) {
                uploadMediaTypes.add(attachmentMediaType);
            }
            // A fresh gallery entry is built on every submit from the paths of the picked gallery
            // files.
            if (selectedGalleryFiles != null && selectedGalleryFiles.size() > 0) {
                galleryMediaType = new UploadMediaType(UploadType.CONTENT, UploadType.MEDIA_GALLERY,
                        getString(AppStrings.media));
                ArrayList<String> galleryPaths = new ArrayList<>();
                for (int index = 0; index < pickedGalleryFiles.size(); index++) {
                    galleryPaths.add(pickedGalleryFiles.get(index).getPath());
                    galleryMediaType.setFilePaths(galleryPaths);
                }
                uploadMediaTypes.add(galleryMediaType);
            }
            if (selectedUsers.size() == 0) {
                Toast.makeText(activity, AppStrings.select_at_least_one_user, Toast.LENGTH_SHORT).show();
                uploadMediaTypes.clear();
            } else if (TextUtils.isEmpty(recognitionTypeText.getText().toString().trim())) {
                Toast.makeText(activity, AppStrings.error_select_recognition, Toast.LENGTH_SHORT).show();
                uploadMediaTypes.clear();
            } else if (recognitionConfig.getAvailablePoints() != null && recognitionConfig.getAvailablePoints() != -1
                    && recognitionTemplate.getPoints() * users.size() > recognitionConfig.getAvailablePoints()) {
                Toast.makeText(activity, getString(AppStrings.error_points), Toast.LENGTH_SHORT).show();
                uploadMediaTypes.clear();
            } else if (description.trim().length() == 0) {
                String message = getString(AppStrings.please) + " " + getString(AppStrings.describe_what_was_done).toLowerCase();
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                uploadMediaTypes.clear();
            } else if (description.trim().length() >= 20000) {
                Toast.makeText(this, getString(AppStrings.description_Limit), Toast.LENGTH_LONG).show();
                uploadMediaTypes.clear();
            } else if (hasEnoughPoints) {
                if (availableSubmissions != null && availableSubmissions <= 0) {
                    AppUtils.showAlert(
                            this,
                            getResources().getString(AppStrings.error),
                            getResources().getString(AppStrings.error_insufficient_submission),
                            getString(AppStrings.ok),
                            "");
                } else if (uploadMediaTypes.isEmpty()) {
                    submitContentRequest();
                } else {
                    uploadAllMedia();
                }
            } else {
                AppUtils.showAlert(
                        this,
                        getResources().getString(AppStrings.error),
                        getResources().getString(AppStrings.error_insufficient_point),
                        getString(AppStrings.ok),
                        "");
            }
        } else {
            AppUtils.showAlert(
                    this,
                    getResources().getString(AppStrings.error),
                    getResources().getString(AppStrings.error_cannot_submit),
                    getString(AppStrings.ok),
                    "");
        }
    }

    /**
     * Builds the attachment upload entry from picked documents; onAttachmentsSelected runs it on
     * an io thread. Each document uses its resolved file path, or a private copy under the acmeapp
     * folder when no path resolves. A document whose copy fails is left out, so the path list can
     * be shorter than attachmentDocs.
     */
    public final void createAttachmentMedia(ArrayList<DocFile> attachments) throws Exception {
        attachmentMediaType = new UploadMediaType(UploadType.CONTENT, UploadType.ATTACHMENT,
                getString(AppStrings.attachment));
        attachmentPaths = new ArrayList<>();
        attachmentPaths.clear();
        // Runs before any new copy is added to tempFilePaths; running it afterwards would delete
        // the fresh copies too.
        deleteTempFiles();
        if (attachments != null) {
            for (int index = 0; index < attachments.size(); index++) {
                String documentPath = FilePathResolver.getPath(NewPreferenceHelper.appContext, attachments.get(index).getUri());
                if (documentPath != null) {
                    attachmentPaths.add(documentPath);
                } else {
                    // No direct path for this document, so work on a private copy
                    String tempPath = copyUriToFile(attachments.get(index).getUri(), "acmeapp");
                    if (tempPath != null) {
                        tempFilePaths.add(tempPath);
                        attachmentPaths.add(tempPath);
                    }
                }
            }
        }
        attachmentMediaType.setFilePaths(attachmentPaths);
    }

    /**
     * Assembles the post from the current state: trimmed description, the shown type name as
     * title, the privacy flag, media ids and attachments. Points are set only when positive, and
     * recipient ids follow selectedUsers order. recognitionTemplate must be non-null.
     */
    public final ContentPostRequest buildPostRequest() throws Exception {
        ContentPostRequest request = new ContentPostRequest();
        request.setDescription(description.trim());
        request.setTitle(recognitionTypeText.getText().toString().trim());
        request.setPrivate(isPrivate);
        // Must run before mediaIds and attachmentRequests are read below, because it rebuilds both
        // from the queue.
        buildMediaRequests();
        if (imageMediaId != null) {
            request.setImageId(imageMediaId);
        }
        if (videoMediaId != null) {
            request.setVideoId(videoMediaId);
        }
        if (mediaIds != null) {
            request.setMediaIds(mediaIds);
        }
        if (attachmentRequests != null && !attachmentRequests.isEmpty()) {
            request.setAttachments(attachmentRequests);
        }
        request.setContentType(7);
        request.setRecognitionTemplateId(recognitionTemplate.getId());
        if (recognitionTemplate.getPoints() > 0L) {
            request.setPoints(recognitionTemplate.getPoints());
        }
        ArrayList<Integer> recipientIds = new ArrayList<>();
        for (UserData user : selectedUsers) {
            recipientIds.add(user.getId());
        }
        request.setRecipientIds(recipientIds);
        return request;
    }

    /**
     * The featured image and its icon both open the same attachment picker.
     */
    public final void onFeaturedClick(View view) {
        openAttachmentPicker();
    }

    public final void onFeaturedIconClick(View view) {
        openAttachmentPicker();
    }

    /**
     * Removes the file from both gallery lists and rebuilds the adapter. The strip then hides when
     * it is empty, the add button hides at the limit, and the add button shows otherwise.
     */
    @Override
    public void onMediaRemoved(int position, AlbumFile file) {
        if (selectedGalleryFiles != null && selectedGalleryFiles.size() > 0) {
            selectedGalleryFiles.remove(file);
            pickedGalleryFiles.remove(file);
            mediaAdapter = new MorePhotosAdapter(this, selectedGalleryFiles);
            mediaAdapter.notifyDataSetChanged();
            mediaRecycler.setAdapter(mediaAdapter);
        }
        if (selectedGalleryFiles != null && selectedGalleryFiles.size() == 0) {
            mediaRecycler.setVisibility(View.GONE);
            morePhotosLayout.setBackground(null);
            addMorePhotosText.setVisibility(View.GONE);
            addMediaButton.setVisibility(View.GONE);
        } else if (selectedGalleryFiles != null && selectedGalleryFiles.size() == maxGalleryCount) {
            addMediaButton.setVisibility(View.GONE);
        } else {
            addMediaButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the down position. On an up within the tap tolerance, it hides the keyboard and opens
     * the rich-text editor with the current description. Returning false lets the field still
     * process the event.
     */
    public final boolean onDescriptionTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            float upX = motionEvent.getX();
            float upY = motionEvent.getY();
            if (isTouchClick(touchDownX, upX, touchDownY, upY)) {
                hideKeyboard();
                RichTextEditorActivity.start(this, description, richTextLabel.toUpperCase(), attachmentLauncher);
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = motionEvent.getX();
            touchDownY = motionEvent.getY();
        }
        return false;
    }

    /**
     * Single handler for every result sent to attachmentLauncher. The picker-open flag is reset
     * first, then non-OK results are dropped. The request-code extra, 0 when absent, picks the
     * branch: 101 attachment docs, 501 description HTML, 301 template, 302 users. Any other code
     * does nothing.
     */
    public final void onAttachmentResult(ActivityResult result) {
        int requestCode = 0;
        NewPreferenceHelper.isPickerOpen = false;
        if (result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        try {
            if (result.getData() != null) {
                requestCode = result.getData().getIntExtra("activity_result_request_code", 0);
            }
            if (requestCode == 101) {
                // The extra must hold an ArrayList of DocFile for this cast to succeed.
                onAttachmentsSelected((ArrayList<DocFile>) result.getData().getSerializableExtra("attachment_doc_list"));
            } else if (requestCode == 501) {
                hideKeyboard();
                // Defaults to an empty list so the isEmpty check below still works when the extra
                // is absent.
                htmlTextUrls = new ArrayList<>();
                if (result.getData().hasExtra("extra_html_text_url")) {
                    htmlTextUrls = result.getData().getStringArrayListExtra("extra_html_text_url");
                }
                String htmlText = result.getData().getStringExtra("extra_html_text");
                // Text made only of &nbsp; and whitespace counts as empty.
                if (!TextUtils.isEmpty(htmlText.replaceAll("&nbsp;", " ").trim())) {
                    description = htmlText;
                    setDescriptionText(htmlText);
                } else {
                    description = "";
                    setDescriptionText("");
                }
                descriptionEditor.clearFocus();
                // Embedded URLs create a description upload entry. No URLs clears the entry, so
                // the next submit skips that kind.
                if (!htmlTextUrls.isEmpty()) {
                    descriptionMediaType = new UploadMediaType(UploadType.CONTENT, UploadType.DESCRIPTION,
                            getString(AppStrings.rich_text));
                    descriptionMediaType.setFilePaths(htmlTextUrls);
                } else {
                    descriptionMediaType = null;
                }
            } else if (requestCode == 301) {
                if (result.getData() != null) {
                    // A result without the extra yields a null template, which
                    // bindRecognitionTemplate then renders partly.
                    recognitionTemplate = result.getData().getParcelableExtra("extra_recognition_type");
                    bindRecognitionTemplate(recognitionTemplate);
                }
            } else if (requestCode == 302 && result.getData() != null) {
                ArrayList<UserData> pickedUsers = result.getData().getParcelableArrayListExtra("extra_user_list");
                if (pickedUsers != null && pickedUsers.size() > 0) {
                    // Both fields get the same list object, so later removals from selectedUsers
                    // also change users.
                    users = pickedUsers;
                    selectedUsers = pickedUsers;
                } else {
                    users = new ArrayList<>();
                    selectedUsers = new ArrayList<>();
                }
                updateUserList();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Closing the upload dialog ends the screen only when the config is missing or no longer
     * allows submitting.
     */
    @Override
    public void onUploadDialogDismissed() {
        if (recognitionConfig == null || !recognitionConfig.canSubmit()) {
            deleteTempFiles();
            finish();
        }
    }

    /**
     * Sorts errors by their cause: HTTP 401 sends the user to login, other HTTP codes show the
     * throwable's message in an alert, and anything else is only logged.
     */
    public final void onSubmitError(Throwable throwable) {
        try {
            if (throwable.getCause() instanceof HttpException) {
                if (((HttpException) throwable.getCause()).code() == 401) {
                    redirectToLogin();
                } else {
                    AppUtils.showAlert(this, getResources().getString(AppStrings.error), throwable.getMessage(),
                            getString(AppStrings.ok), "");
                }
            } else {
                logException(throwable);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Opens a single-selection preview of the assets in media mode 1, themed with the toolbar
     * colors, and passes the confirmed files to onGalleryFilesPicked. Empty input and any
     * exception are ignored.
     */
    @Override
    public void onMediaListSelected(ArrayList<AlbumFile> assets) {
        try {
            if (!assets.isEmpty()) {
                PickerFactory.gallery(this)
                        .files(assets)
                        .setMultipleMode(false)
                        .title("")
                        .checkedList(new ArrayList<>())
                        .setFilter(null)
                        .setEditEnabled(true)
                        .currentPosition(0)
                        .setMediaMode(1)
                        .setPreviewEnabled(true)
                        .columnCount(6)
                        .widget(Widget.newBuilder(NewPreferenceHelper.appContext)
                                .statusBarColor(Color.parseColor(defaultToolbarBackground))
                                .toolbarColor(Color.parseColor(toolbarBackgroundHex))
                                .navigationBarColor(Color.parseColor(defaultToolbarBackground))
                                .build())
                        .setCameraEnabled(false)
                        .onResult(pickedFiles -> onGalleryFilesPicked(pickedFiles))
                        .onCancel(s -> ignoreGalleryPickResult(s))
                        .start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A publish status of 1 shows the posted message and broadcasts the content. Any other status
     * shows the submitted message, requests an in-app review and closes. Both paths delete the
     * temp copies.
     */
    public final void onContentPosted(Content content) {
        try {
            if (content.getPublishStatus() == 1) {
                AppUtils.showSuccessMessage(this, getString(AppStrings.success_message_recognition_post));
                launchContentUpdate(content);
            } else {
                AppUtils.showSuccessMessage(this, getString(AppStrings.recognition_submitted_successfully));
                deleteTempFiles();
                Utilities.triggerInAppReview(this, ReviewTrigger.RECOGNITION_POST);
                finish();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Removes the document and its path at the same position and updates the count. When none
     * remain, the list and title hide and the attachment entry is dropped, so submit skips it.
     */
    @Override
    public void onAttachmentDeleted(int position) {
        try {
            attachmentDocs.remove(position);
            attachmentAdapter.notifyDataSetChanged();
            attachmentPaths.remove(position);
            if (attachmentDocs != null && !attachmentDocs.isEmpty()) {
                attachmentTitleText.setText(getString(AppStrings.selected_attachments, attachmentDocs.size()));
            } else {
                attachmentRecycler.setVisibility(View.GONE);
                attachmentTitleText.setVisibility(View.GONE);
                attachmentMediaType = null;
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // 10 is the code onClick uses for the storage permission request.
        if (requestCode == 10) {
            openAttachmentSelector();
        }
    }

    /**
     * Load errors go to the base class's handleError; anything it throws is logged.
     */
    public final void onViewModelError(Throwable throwable) {
        try {
            handleError(throwable);
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void onLoadingStateChanged(LoadingState loadingState) {
        try {
            handleViewState(loadingState);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Stores the config. Balance and submissions are copied only when present, so a null in a
     * later config keeps the earlier values.
     */
    public final void onRecognitionConfigLoaded(RecognitionConfig config) {
        recognitionConfig = config;
        if (config.getAvailablePoints() != null) {
            availablePoints = config.getAvailablePoints();
        }
        if (config.getAvailableSubmissions() != null) {
            availableSubmissions = config.getAvailableSubmissions();
        }
    }

    @Override
    public void onAttachmentRenamed(String name, int position) {
        try {
            // The new name is read by buildMediaRequests and applyAttachmentIds when the
            // attachment requests are built.
            attachmentDocs.get(position).setDisplayName(name);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Each call dispatches one finished type to its handler. Each handler counts its type once its
     * ids are applied and sends the post only when uploadCount reaches the queue size.
     */
    @Override
    public void onMediaUploaded(UploadType uploadType, List<UploadedMedia> list) {
        try {
            if (uploadType == UploadType.IMAGE) {
                onImageUploaded(list);
            } else if (uploadType == UploadType.VIDEO) {
                onVideoUploaded(list);
            } else if (uploadType == UploadType.ATTACHMENT) {
                onAttachmentUploaded(list);
            } else if (uploadType == UploadType.DESCRIPTION) {
                onDescriptionUploaded(list);
            } else if (uploadType == UploadType.MEDIA_GALLERY) {
                onGalleryUploaded(list);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Takes the first asset as the featured media: media type 1 takes the image branch and
     * anything else the video branch, each with a one-path upload entry. Both display at a 1.77
     * aspect ratio. A previous entry of the other kind stays set.
     */
    public final void onMediaSelected(ArrayList<AlbumFile> assets) {
        try {
            if (!assets.isEmpty() && assets.size() > 0) {
                attachText.setVisibility(View.VISIBLE);
                featuredImage.setVisibility(View.VISIBLE);
                imageCrossButton.setVisibility(View.VISIBLE);
                featuredLayout.setVisibility(View.VISIBLE);
                selectedAlbumFile = assets.get(0);
                if (selectedAlbumFile.getMediaType() == 1) {
                    imagePath = selectedAlbumFile.getPath();
                    featuredImage.setAspectRatio(1.77);
                    showFeaturedImage(selectedAlbumFile.getPath(), featuredImage);
                    Utilities.e("FileSize", String.valueOf(FileSizeUtils.getSizeInMb(imagePath)));
                    imageMediaType = new UploadMediaType(UploadType.CONTENT, UploadType.IMAGE,
                            getString(AppStrings.images_title));
                    ArrayList<String> imagePaths = new ArrayList<>();
                    imagePaths.add(imagePath);
                    imageMediaType.setFilePaths(imagePaths);
                } else {
                    videoPath = assets.get(0).getPath();
                    loadVideoThumbnail(assets.get(0));
                    videoMediaType = new UploadMediaType(UploadType.CONTENT, UploadType.VIDEO,
                            getString(AppStrings.video_title));
                    ArrayList<String> videoPaths = new ArrayList<>();
                    videoPaths.add(videoPath);
                    videoMediaType.setFilePaths(videoPaths);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the picked files with the new result and redraws the strip. An empty result leaves
     * everything as it was.
     */
    public final void onGalleryFilesPicked(ArrayList<AlbumFile> assets) {
        try {
            if (!assets.isEmpty()) {
                pickedGalleryFiles.clear();
                pickedGalleryFiles.addAll(assets);
                updateGalleryMedia(pickedGalleryFiles);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the dialog cancelled and empties the queue.
     */
    @Override
    public void onUploadCancelled() {
        progressDialog.setCancelled(true);
        uploadMediaTypes.clear();
    }

    /**
     * Lowers the shared quantity by one, never below 0, then checks the total against the balance.
     * With recipients it compares quantity times users and shows that total in the deduction row;
     * without recipients it compares the quantity alone. A balance of -1 skips the comparison and
     * hides the deduction row. Example: 3 to 2 points with 2 users and a balance of 5 gives a
     * total of 4, so Done shows.
     */
    public final void onDecreasePoints(long[] quantity, TextView quantityText, int userCount, TextView errorView,
            Button doneButton, LinearLayout deductionLayout, TextView deductionText, View clickedView) {
        if (availablePoints.intValue() >= 0 && quantity[0] - 1L >= 0L) {
            quantity[0] = quantity[0] - 1L;
            quantityText.setText(String.valueOf(quantity[0]));
        } else if (availablePoints.intValue() == -1 && quantity[0] - 1L >= 0L) {
            quantity[0] = quantity[0] - 1L;
            quantityText.setText(String.valueOf(quantity[0]));
        }
        try {
            // The quantity is parsed back from the label; a failed cast or parse is logged and
            // leaves the visibility as it was.
            int parsedQuantity = Integer.parseInt((String) quantityText.getText());
            if (userCount != 0) {
                int total = parsedQuantity * userCount;
                if (availablePoints.intValue() != -1 && total > availablePoints.intValue()) {
                    errorView.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);
                } else {
                    errorView.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                }
                if (availablePoints.intValue() == -1) {
                    deductionLayout.setVisibility(View.GONE);
                } else {
                    deductionLayout.setVisibility(View.VISIBLE);
                }
                deductionText.setText(String.valueOf(total));
            } else if (availablePoints.intValue() != -1 && parsedQuantity > availablePoints.intValue()) {
                errorView.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
            } else {
                errorView.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Mirror of onDecreasePoints that raises the quantity by one, never past the template's max
     * points; with a max of 10, a quantity of 10 stays 10. The same total check follows: 4 points
     * times 2 users gives 8 against a balance of 5, which hides Done and shows the error.
     */
    public final void onIncreasePoints(long[] quantity, TextView quantityText, int userCount, TextView errorView,
            Button doneButton, LinearLayout deductionLayout, TextView deductionText, View clickedView) {
        if (availablePoints.intValue() >= 0 && recognitionTemplate.getMaxPoints() >= quantity[0] + 1L) {
            quantity[0] = quantity[0] + 1L;
            quantityText.setText(String.valueOf(quantity[0]));
        } else if (availablePoints.intValue() == -1 && quantity[0] + 1L <= recognitionTemplate.getMaxPoints()) {
            quantity[0] = quantity[0] + 1L;
            quantityText.setText(String.valueOf(quantity[0]));
        }
        try {
            int parsedQuantity = Integer.parseInt((String) quantityText.getText());
            if (userCount != 0) {
                int total = parsedQuantity * userCount;
                if (availablePoints.intValue() != -1 && total > availablePoints.intValue()) {
                    errorView.setVisibility(View.VISIBLE);
                    doneButton.setVisibility(View.GONE);
                } else {
                    errorView.setVisibility(View.GONE);
                    doneButton.setVisibility(View.VISIBLE);
                }
                if (availablePoints.intValue() == -1) {
                    deductionLayout.setVisibility(View.GONE);
                } else {
                    deductionLayout.setVisibility(View.VISIBLE);
                }
                deductionText.setText(String.valueOf(total));
            } else if (availablePoints.intValue() != -1 && parsedQuantity > availablePoints.intValue()) {
                errorView.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.GONE);
            } else {
                errorView.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void onExitRequested() {
    }

    /**
     * Requests presigned upload URLs for one queue entry, sending its type, content type and bare
     * file names. Responses are handled on the main thread: applyUploadedUrls stores them, and the
     * progress dialog opens once every queued kind has been matched and all requested kinds have
     * answered. A failed request shows a connection toast.
     */
    public void uploadMediaItem(int index, String typeName) throws Exception {
        String[] fileNames = new String[uploadMediaTypes.get(index).getFilePaths().size()];
        uploadedUrlMap.put(index, typeName);
        for (int pathIndex = 0; pathIndex < uploadMediaTypes.get(index).getFilePaths().size(); pathIndex++) {
            // Example: /storage/pics/a.jpg is sent as the name a.jpg.
            List<String> parts = Arrays.asList(uploadMediaTypes.get(index).getFilePaths().get(pathIndex).split("/"));
            if (parts.size() > 0) {
                fileNames[pathIndex] = parts.get(parts.size() - 1);
            }
        }
        UploadRequest request = new UploadRequest();
        request.setMediaType(typeName);
        request.setContentType(uploadMediaTypes.get(index).getContentType().getValue());
        request.setFileNames(Arrays.asList(fileNames));
        ApiClient.getInstance().generatePreSignedMediaURL(request)
                .doOnSubscribe(handle -> acceptSubscription(handle))
                .doOnTerminate(() -> noOpAction())
                .onErrorReturn(throwable -> emptyModelOnError(throwable))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<List<UploadedMediaResponse>>>() {
                    @Override
                    public void onSubscribe(Disposable handle) {
                        DisposableManager.add(handle);
                    }

                    @Override
                    public void onNext(BaseModel<List<UploadedMediaResponse>> response) {
                        if (response != null && response.getData() != null) {
                            try {
                                applyUploadedUrls(response.getData(), typeName);
                                // Example: with image and gallery queued, expectedUploads is 2 and
                                // the dialog opens only on the second matched response.
                                if (completedUploads == uploadMediaTypes.size() && completedUploads == expectedUploads) {
                                    showProgressDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(activity, getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Uses the dialog's quantity label as the template's points, then closes the dialog.
     */
    public final void onPointsDone(TextView quantityText, Dialog dialog, View view) {
        updatePoints(Integer.parseInt((String) quantityText.getText()));
        dialog.dismiss();
    }

    @Override
    public void onUserListDone() {
    }

    /**
     * Picks one image, shows a scaled preview and queues it only when the file is under 20 MB. A
     * 25 MB file only shows the size toast and leaves imageMediaType as it was.
     */
    public final void openImageGallery() {
        MediaPicker.openImagePicker(this, false, true, false, false, ButtonStyler.getThemeColors(this),
                new MediaPicker.PickResultCallback() {
            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onSuccess(MediaPicker.MediaType mediaType, ArrayList list) {
                try {
                    if (list != null && list.size() > 0) {
                        selectedAlbumFile = (AlbumFile) list.get(0);
                        imagePath = selectedAlbumFile.getPath();
                        // Scaled to the view's max width and its current height.
                        Bitmap imageBitmap = BitmapHelper.decodeScaledBitmap(imagePath,
                                selectedImageView.getMaxWidth(), selectedImageView.getHeight());
                        selectedImageView.setVisibility(View.VISIBLE);
                        selectedImageView.setImageBitmap(imageBitmap);
                        photoIconView.setVisibility(View.GONE);
                        imageCrossButton.setVisibility(View.VISIBLE);
                        takePicButton.setVisibility(View.VISIBLE);
                        Utilities.e("FileSize", String.valueOf(FileSizeUtils.getSizeInMb(imagePath)));
                        if (FileSizeUtils.getSizeInMb(imagePath) < 20.0) {
                            imageMediaType = new UploadMediaType(UploadType.CONTENT, UploadType.IMAGE,
                                    getString(AppStrings.images_title));
                            ArrayList<String> imagePaths = new ArrayList<>();
                            imagePaths.add(imagePath);
                            imageMediaType.setFilePaths(imagePaths);
                        } else {
                            Toast.makeText(activity, getString(AppStrings.error_image_length, Integer.valueOf(20)),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Closes the points dialog and makes the private switch clickable again.
     */
    public final void onPointsDialogClose(Dialog dialog, View view) {
        dialog.dismiss();
        makePrivateSwitch.setClickable(true);
    }

    /**
     * Keeps isPrivate equal to the switch state.
     */
    public final void onPrivateToggled(CompoundButton button, boolean checked) {
        if (checked) {
            isPrivate = true;
        } else {
            isPrivate = false;
        }
    }

    /**
     * Same pickMedia call as openMediaPicker, but with different boolean flags; failures are
     * logged.
     */
    public final void openAttachmentPicker() {
        try {
            pickMedia(this, false, PickVisualMedia.ImageAndVideo.INSTANCE, true);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * showPointsDialog calls availablePoints.intValue(), so a null balance becomes -1 first, which
     * turns off the dialog's balance checks.
     */
    public final void onEditPointsClick(View view) {
        if (availablePoints == null) {
            availablePoints = -1;
        }
        showPointsDialog();
    }

    /**
     * Issues one presigned-URL request per held media kind found in the queue, in the order image,
     * video, attachment, description, gallery, counting each in expectedUploads. A kind whose
     * index is -1 is skipped and not counted.
     */
    public final void uploadAllMedia() {
        if (imageMediaType != null) {
            int imageIndex = findMediaIndex(imageMediaType.getMediaType().getValue());
            if (imageIndex >= 0) {
                try {
                    expectedUploads++;
                    uploadMediaItem(imageIndex, imageMediaType.getMediaType().getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (videoMediaType != null) {
            int videoIndex = findMediaIndex(videoMediaType.getMediaType().getValue());
            if (videoIndex >= 0) {
                try {
                    expectedUploads++;
                    uploadMediaItem(videoIndex, videoMediaType.getMediaType().getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (attachmentMediaType != null) {
            int attachmentIndex = findMediaIndex(attachmentMediaType.getMediaType().getValue());
            if (attachmentIndex >= 0) {
                try {
                    expectedUploads++;
                    uploadMediaItem(attachmentIndex, attachmentMediaType.getMediaType().getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (descriptionMediaType != null) {
            int descriptionIndex = findMediaIndex(descriptionMediaType.getMediaType().getValue());
            if (descriptionIndex >= 0) {
                try {
                    expectedUploads++;
                    uploadMediaItem(descriptionIndex, descriptionMediaType.getMediaType().getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The gallery is gated on selectedGalleryFiles and uses the galleryMediaType built in
        // submitRecognition.
        if (selectedGalleryFiles != null && selectedGalleryFiles.size() > 0) {
            int galleryIndex = findMediaIndex(galleryMediaType.getMediaType().getValue());
            if (galleryIndex >= 0) {
                try {
                    expectedUploads++;
                    uploadMediaItem(galleryIndex, galleryMediaType.getMediaType().getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the old drawable and bitmap, then loads the new path into the view.
     */
    public final void showFeaturedImage(String path, EventAspectRatioImage image) {
        if (image != null) {
            try {
                image.setImageDrawable(null);
                image.setImageBitmap(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadImage(this, path, image);
    }

    /**
     * Click handler for the views wired to this activity. Camera buttons open pickers, cross
     * buttons clear the picked media, the close button drops the template, and the pick-user
     * layouts start pickUsers. The attachment views choose a picker by platform version.
     * Exceptions are logged.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == takePicButton) {
                openImageGallery();
            } else if (view == closeButton) {
                errorText.setVisibility(View.GONE);
                recognitionTypeValueLayout.setVisibility(View.GONE);
                recognitionTypeLayout.setVisibility(View.VISIBLE);
                recognitionTypeText.setText("");
                this.recognitionTemplate = null;
            } else if (view == imageCrossButton) {
                featuredImage.setVisibility(View.GONE);
                featuredLayout.setVisibility(View.GONE);
                attachText.setVisibility(View.GONE);
                selectedImageView.setImageDrawable(null);
                photoIconView.setVisibility(View.VISIBLE);
                imageCrossButton.setVisibility(View.GONE);
                imagePlayIcon.setVisibility(View.GONE);
                takePicButton.setVisibility(View.GONE);
                imagePath = null;
                imageMediaType = null;
                videoPath = null;
                videoMediaType = null;
            } else if (view != pickUserLayout && view != pickUserTopLayout) {
                if (view == photoIconView) {
                    openImageGallery();
                } else if (view == takeVideoButton) {
                    openVideoGallery();
                } else if (view == videoCrossButton) {
                    selectedVideoView.setImageDrawable(null);
                    videoPath = null;
                    videoIconView.setVisibility(View.VISIBLE);
                    videoCrossButton.setVisibility(View.GONE);
                    takeVideoButton.setVisibility(View.GONE);
                    videoMediaType = null;
                } else if (view == videoIconView) {
                    openVideoGallery();
                } else if (view == recognitionTypeLayout) {
                    RecognitionTypeActivity.start(301, this);
                } else if (view == selectRecognitionText) {
                    RecognitionTypeActivity.start(301, this);
                } else if (view == rewardIcon) {
                    if (recognitionTemplate != null && recognitionTemplate.getReward() != null) {
                        Bundle extras = new Bundle();
                        extras.putInt("EXTRA_REWARD_ID", recognitionTemplate.getReward().getId());
                        extras.putBoolean("EXTRA_REWARD_IS_FROM_MENU", true);
                        extras.putBoolean("EXTRA_SHOW_CLAIM_BUTTON", false);
                        AppContentActivity.startScreen(this,
                                AppContentActivity.ScreenType.REWARD_DETAILS, extras);
                    }
                } else if (view == attachmentText || view == attachmentButton) {
                    // API 33 and up opens the selector directly. API 30 to 32 asks for storage
                    // permission first, and code 10 reaches onPermissionGranted. Older versions
                    // use the document picker, capped at maxAttachmentCount.
                    int sdkVersion = Build.VERSION.SDK_INT;
                    if (sdkVersion >= Build.VERSION_CODES.R) {
                        if (sdkVersion > 32) {
                            openAttachmentSelector();
                        } else {
                            requestPermissionsWithRationale(PermissionConstants.STORAGE_DOCUMENTS, 10);
                        }
                    } else {
                        // The current attachmentDocs are passed as the existing selection.
                        MediaPicker.openDocumentPickerWithLimit(this, true, false, false, maxAttachmentCount,
                                attachmentDocs, 1.0, ButtonStyler.getThemeColors(this),
                                new MediaPicker.PickResultCallback() {
                            @Override
                            public void onError(String errorMessage) {
                                NewPreferenceHelper.isPickerOpen = false;
                            }

                            @Override
                            public void onSuccess(MediaPicker.MediaType mediaType, ArrayList list) {
                                if (list != null && !list.isEmpty()) {
                                    // The selection replaces the old list rather than being merged
                                    // into it.
                                    attachmentDocs.clear();
                                    attachmentPaths.clear();
                                    attachmentDocs.addAll(list);
                                    attachmentAdapter.notifyDataSetChanged();
                                    attachmentRecycler.setVisibility(View.VISIBLE);
                                    attachmentTitleText.setVisibility(View.VISIBLE);
                                    attachmentTitleText.setText(getString(AppStrings.selected_attachments,
                                            attachmentDocs.size()));
                                    // Posted to run after this callback returns, following the
                                    // visibility changes above.
                                    new Handler().post(this::scrollToAttachmentTitle);
                                    // The paths are collected off the main thread, appended to the
                                    // attachmentPaths list cleared above.
                                    Completable.fromAction(this::buildAttachmentMediaType)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new CompletableObserver() {
                                                @Override
                                                public void onSubscribe(Disposable handle) {
                                                }

                                                @Override
                                                public void onComplete() {
                                                }

                                                @Override
                                                public void onError(Throwable throwable) {
                                                    logException(throwable);
                                                }
                                            });
                                } else {
                                    attachmentRecycler.setVisibility(View.GONE);
                                    attachmentTitleText.setVisibility(View.GONE);
                                    attachmentMediaType = null;
                                }
                                NewPreferenceHelper.isPickerOpen = false;
                            }

                            public final void scrollToAttachmentTitle() {
                                mainScrollView.scrollTo(0, attachmentTitleText.getTop());
                            }

                            // Uses each DocFile's own path, unlike createAttachmentMedia, which
                            // resolves content URIs.
                            public final void buildAttachmentMediaType() throws Exception {
                                attachmentMediaType = new UploadMediaType(UploadType.CONTENT, UploadType.ATTACHMENT,
                                        getString(AppStrings.attachment));
                                for (DocFile attachment : attachmentDocs) {
                                    attachmentPaths.add(attachment.getPath());
                                }
                                attachmentMediaType.setFilePaths(attachmentPaths);
                            }
                        });
                    }
                }
            } else {
                pickUsers();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Applies the saved language before any view is built and reads the gallery and attachment
     * limits from the stored config. The toolbar title is the intent's EXTRA_TITLE when present,
     * otherwise the default string. It then builds the views, the back handler and the pickers.
     * Any failure is logged and the screen stays open.
     */
    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        try {
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
            maxGalleryCount = NewPreferenceHelper.getConfig(this).getUploadLimits().getMaxMediaCount();
            maxAttachmentCount = NewPreferenceHelper.getConfig(this).getUploadLimits().getMaxAttachmentCount();
            String title = getIntent() != null && getIntent().hasExtra(Intent.EXTRA_TITLE)
                    ? getIntent().getStringExtra(Intent.EXTRA_TITLE) : getString(AppStrings.give_recognition);
            setupToolbar(title);
            setRefreshEnabled(false);
            initViews();
            bindBackPressHandler();
            registerPickers(25);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears the toolbar's existing menu items before the base class builds the menu.
        if (toolbar != null && toolbar.getMenu() != null) {
            toolbar.getMenu().clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home goes through the back dispatcher, so it gets the same discard check as the back key.
     * The submit action repeats the post button's counter reset and network check.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            if (menuItem.getItemId() == android.R.id.home) {
                getOnBackPressedDispatcher().onBackPressed();
            } else if (menuItem.getItemId() == IdRes.action_submit) {
                if (AppUtils.isNetworkAvailable(this)) {
                    completedUploads = 0;
                    expectedUploads = 0;
                    submitRecognition();
                } else {
                    Toast.makeText(this, getString(AppStrings.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            logException(e);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Loads the URL or path into the view; failures are logged.
     */
    public void loadImage(Context context, String url, EventAspectRatioImage imageView) {
        try {
            ImageLoader.getInstance().load(context, url, imageView);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    @Override
    public void setLoadingState(boolean loading) {
    }

    /**
     * Picks one video, stores its path, draws the thumbnail and queues a one-path video entry.
     */
    public final void openVideoGallery() throws Exception {
        Activity currentActivity = this.activity;
        MediaPicker.openVideoPicker(currentActivity, false, true, false, ButtonStyler.getThemeColors(currentActivity),
                new MediaPicker.PickResultCallback() {
            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onSuccess(MediaPicker.MediaType mediaType, ArrayList list) {
                if (list != null && list.size() > 0) {
                    try {
                        videoPath = ((AlbumFile) list.get(0)).getPath();
                        loadVideoThumbnail((AlbumFile) list.get(0));
                        videoMediaType = new UploadMediaType(UploadType.CONTENT, UploadType.VIDEO,
                                getString(AppStrings.video_title));
                        ArrayList<String> videoPaths = new ArrayList<>();
                        videoPaths.add(videoPath);
                        videoMediaType.setFilePaths(videoPaths);
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        });
    }

    /**
     * Copies a content URI into the app's files folder under the provider's display name and
     * returns the target path, or null when the copy fails.
     */
    public final String copyUriToFile(Uri uri, String directoryName) {
        Cursor cursor = NewPreferenceHelper.appContext.getContentResolver()
                .query(uri, new String[]{"_display_name", "_size"}, null, null, null);
        // Display name and size are read from the first row of the query.
        int nameIndex = cursor.getColumnIndex("_display_name");
        int sizeIndex = cursor.getColumnIndex("_size");
        cursor.moveToFirst();
        String name = cursor.getString(nameIndex);
        // The provider chooses the display name; keep only its last path segment
        if (name != null) {
            name = new File(name).getName();
        }
        String fileSize = Long.toString(cursor.getLong(sizeIndex));
        cursor.close();
        File file;
        // Example: directory acmeapp and name report.pdf give filesDir/acmeapp/report.pdf; an
        // empty directory writes straight into filesDir. mkdir creates only that one folder level.
        if (!directoryName.equals("")) {
            File newDirectory = new File(NewPreferenceHelper.appContext.getFilesDir() + "/" + directoryName);
            if (!newDirectory.exists()) {
                newDirectory.mkdir();
            }
            file = new File(NewPreferenceHelper.appContext.getFilesDir() + "/" + directoryName + "/" + name);
        } else {
            file = new File(NewPreferenceHelper.appContext.getFilesDir() + "/" + name);
        }
        try (InputStream inputStream = NewPreferenceHelper.appContext.getContentResolver().openInputStream(uri);
             FileOutputStream outputStream = new FileOutputStream(file)) {
            // Copies in 1 KB chunks until read returns -1.
            byte[] buffer = new byte[1024];
            while (true) {
                int bytesReadCount = inputStream.read(buffer);
                if (bytesReadCount == -1) {
                    break;
                }
                outputStream.write(buffer, 0, bytesReadCount);
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            Utilities.e("Exception", e.getMessage());
            // The partial file is removed, so no half-written copy stays behind.
            file.delete();
            return null;
        }
        return file.getPath();
    }

    /**
     * Post errors from the view model go to onSubmitError.
     */
    public final void observeSubmitErrors() {
        viewModel.getErrorLiveData().observe(this, throwable -> onSubmitError(throwable));
    }

    /**
     * Applies the gallery ids on an io thread, then counts the kind on the main thread. The kind
     * that brings uploadCount up to the queue size dismisses the dialog and submits. The other
     * four upload handlers follow the same pattern.
     */
    public final void onGalleryUploaded(List<UploadedMedia> uploadedMedia) {
        Completable.fromAction(() -> applyGalleryMediaIds(uploadedMedia))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable handle) {
                    }

                    @Override
                    public void onComplete() {
                        try {
                            // Pre-increment: with three kinds queued, the third completion
                            // triggers the post.
                            if (++uploadCount == uploadMediaTypes.size()) {
                                progressDialog.dismiss();
                                submitContentRequest();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }
                });
    }

    /**
     * Posted content from the view model goes to onContentPosted.
     */
    public final void observeContentResults() {
        viewModel.getContentLiveData().observe(this, content -> onContentPosted(content));
    }

    /**
     * Attachment version of the pattern: ids are paired with attachmentDocs off the main thread
     * before the kind is counted.
     */
    public final void onAttachmentUploaded(List<UploadedMedia> uploadedMedia) {
        Completable.fromAction(() -> applyAttachmentIds(uploadedMedia))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable handle) {
                    }

                    @Override
                    public void onComplete() {
                        try {
                            if (++uploadCount == uploadMediaTypes.size()) {
                                progressDialog.dismiss();
                                submitContentRequest();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }
                });
    }

    /**
     * Load errors from the view model go to onViewModelError.
     */
    public final void observeErrorMessages() {
        viewModel.getLoadErrorLiveData().observe(this, throwable -> onViewModelError(throwable));
    }

    /**
     * Recomputes points for the current recipients, then shows either the chip header or the pick
     * prompt depending on selectedUsers.
     */
    @Override
    public void onUserUpdated(int position, UserData user) {
        try {
            bindRecognitionTemplate(recognitionTemplate);
            if (selectedUsers.size() > 0) {
                pickUserTopLayout.setVisibility(View.VISIBLE);
                pickUserLayout.setVisibility(View.GONE);
            } else {
                pickUserTopLayout.setVisibility(View.GONE);
                pickUserLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Image version of the pattern. Whichever kind finishes last triggers the post, whatever the
     * order.
     */
    public final void onImageUploaded(List<UploadedMedia> uploadedMedia) {
        Completable.fromAction(() -> applyImageMediaId(uploadedMedia))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable handle) {
                    }

                    @Override
                    public void onComplete() {
                        try {
                            if (++uploadCount == uploadMediaTypes.size()) {
                                progressDialog.dismiss();
                                submitContentRequest();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }
                });
    }

    /**
     * Opens a one-file preview in media mode 2 and sends the confirmed file to
     * onMediaSelected(ArrayList) as the featured media. Exceptions are swallowed.
     */
    @Override
    public void onMediaSelected(AlbumFile albumFile) {
        if (albumFile != null) {
            try {
                ArrayList<AlbumFile> assets = new ArrayList<>();
                assets.add(albumFile);
                PickerFactory.gallery(this)
                        .files(assets)
                        .setMultipleMode(false)
                        .title("")
                        .checkedList(new ArrayList<>())
                        .setFilter(null)
                        .setEditEnabled(true)
                        .currentPosition(0)
                        .setMediaMode(2)
                        .setPreviewEnabled(true)
                        .columnCount(6)
                        .widget(Widget.newBuilder(NewPreferenceHelper.appContext)
                                .statusBarColor(Color.parseColor(defaultToolbarBackground))
                                .toolbarColor(Color.parseColor(toolbarBackgroundHex))
                                .navigationBarColor(Color.parseColor(defaultToolbarBackground))
                                .build())
                        .setCameraEnabled(false)
                        .onResult(pickedFiles -> onMediaSelected(pickedFiles))
                        .onCancel(s -> ignoreSelectedPath(s))
                        .start();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Removes the user from selectedUsers, shows the pick prompt when none remain, refreshes the
     * chips and recomputes the points check.
     */
    @Override
    public void onUserRemoved(int position, UserData user) {
        if (selectedUsers != null && selectedUsers.size() > 0) {
            selectedUsers.remove(user);
        } else {
            pickUserLayout.setVisibility(View.VISIBLE);
        }
        if (selectedUsers == null || selectedUsers.size() <= 0) {
            showPickUserPrompt();
        }
        userAdapter.notifyDataSetChanged();
        userRecycler.setAdapter(userAdapter);
        try {
            bindRecognitionTemplate(recognitionTemplate);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Description version of the pattern: the uploaded URLs replace the local ones in description
     * before the post is built.
     */
    public final void onDescriptionUploaded(List<UploadedMedia> uploadedMedia) {
        Completable.fromAction(() -> applyDescriptionUploads(uploadedMedia))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable handle) {
                    }

                    @Override
                    public void onComplete() {
                        try {
                            if (++uploadCount == uploadMediaTypes.size()) {
                                progressDialog.dismiss();
                                submitContentRequest();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }
                });
    }

    /**
     * Config results go to onRecognitionConfigLoaded.
     */
    public final void observeRecognitionConfig() {
        viewModel.getRecognitionConfigLiveData().observe(this, config -> onRecognitionConfigLoaded(config));
    }

    /**
     * Video version of the pattern; it stores the last video id before counting the kind.
     */
    public final void onVideoUploaded(List<UploadedMedia> uploadedMedia) {
        Completable.fromAction(() -> applyVideoMediaId(uploadedMedia))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable handle) {
                    }

                    @Override
                    public void onComplete() {
                        try {
                            if (++uploadCount == uploadMediaTypes.size()) {
                                progressDialog.dismiss();
                                submitContentRequest();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }
                });
    }

    /**
     * Saves the chosen points as pointsQuantity, which seeds the next dialog, and on the template,
     * then re-renders so the text and the balance check use them.
     */
    public void updatePoints(long points) {
        try {
            pointsQuantity = points;
            recognitionTemplate.setPoints(points);
            bindRecognitionTemplate(recognitionTemplate);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_hepost_recognation;
    }

    /**
     * Replaces the attachment list with the selector's result, shows it and scrolls to it, then
     * builds the upload entry on an io thread. A null or empty result hides the list and drops the
     * entry. The picker-open flag is reset either way.
     */
    public final void onAttachmentsSelected(ArrayList<DocFile> attachments) {
        if (attachments != null && !attachments.isEmpty()) {
            attachmentDocs.clear();
            attachmentPaths.clear();
            attachmentDocs.addAll(attachments);
            attachmentAdapter.notifyDataSetChanged();
            attachmentRecycler.setVisibility(View.VISIBLE);
            attachmentTitleText.setVisibility(View.VISIBLE);
            attachmentTitleText.setText(getString(AppStrings.selected_attachments, attachmentDocs.size()));
            new Handler().post(() -> scrollToAttachments());
            // attachmentPaths was cleared above; createAttachmentMedia replaces it with a new
            // list.
            Completable.fromAction(() -> createAttachmentMedia(attachments))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable handle) {
                        }

                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            logException(e);
                        }
                    });
        } else {
            attachmentRecycler.setVisibility(View.GONE);
            attachmentTitleText.setVisibility(View.GONE);
            attachmentMediaType = null;
        }
        NewPreferenceHelper.isPickerOpen = false;
    }

    /**
     * Shows a modal points editor seeded from pointsQuantity, or from the template's points when
     * that is 0. The quantity lives in a one-element array so the plus and minus lambdas can
     * change it, and Done applies it through onPointsDone. With a balance other than -1 it shows
     * the balance and, when there are recipients, the deduction total: 5 points times 4 users
     * gives 20 against 15, which shows the error. A balance of -1 hides the balance, the deduction
     * and the error.
     */
    public final void showPointsDialog() {
        if (pointsQuantity == 0L) {
            pointsQuantity = recognitionTemplate.getPoints();
        }
        int size = users.size();
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(1);
        // Not cancelable, so only Done or the close view dismisses it.
        dialog.setCancelable(false);
        dialog.setContentView(LayoutRes.addrewardpoint_new);
        TextView quantityText = dialog.findViewById(IdRes.tvQuantity);
        TextView errorView = dialog.findViewById(IdRes.tvErrorMessage);
        TextView availableText = dialog.findViewById(IdRes.tvAvailable);
        LinearLayout deductionLayout = dialog.findViewById(IdRes.llDeduction);
        View minusButton = dialog.findViewById(IdRes.ivMinus);
        View plusButton = dialog.findViewById(IdRes.ivPlus);
        View closeView = dialog.findViewById(IdRes.ivClose);
        View availableLayout = dialog.findViewById(IdRes.llAvailable);
        TextView deductionText = dialog.findViewById(IdRes.tvDeduction);
        Button doneButton = dialog.findViewById(IdRes.btnDone);
        ButtonStyler.styleButton(doneButton, ButtonStyler.getPrimaryColor(this), ButtonStyler.getSecondaryColor(this));
        quantityText.setText(String.valueOf(pointsQuantity));
        long[] quantity = {pointsQuantity};
        if (availablePoints.intValue() != -1) {
            availableText.setText(": " + availablePoints);
            long total;
            if (size == 0) {
                total = pointsQuantity;
                deductionLayout.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);
            } else {
                total = size * pointsQuantity;
                if (availablePoints.intValue() == -1) {
                    deductionLayout.setVisibility(View.GONE);
                } else {
                    deductionLayout.setVisibility(View.VISIBLE);
                }
                deductionText.setText("" + total);
            }
            if (availablePoints.intValue() != -1 && total > availablePoints.intValue()) {
                errorView.setVisibility(View.VISIBLE);
            } else {
                errorView.setVisibility(View.GONE);
            }
        } else {
            deductionLayout.setVisibility(View.GONE);
            availableLayout.setVisibility(View.GONE);
            if (availablePoints.intValue() == -1) {
                errorView.setVisibility(View.GONE);
            } else {
                errorView.setVisibility(View.VISIBLE);
            }
        }
        minusButton.setOnClickListener(clicked -> onDecreasePoints(quantity, quantityText, size, errorView,
                doneButton, deductionLayout, deductionText, clicked));
        plusButton.setOnClickListener(clicked -> onIncreasePoints(quantity, quantityText, size, errorView,
                doneButton, deductionLayout, deductionText, clicked));
        doneButton.setOnClickListener(clicked -> onPointsDone(quantityText, dialog, clicked));
        // Closing goes through ClickListenerWrapper and unlocks the private switch again.
        closeView.setOnClickListener(new ClickListenerWrapper(clicked -> onPointsDialogClose(dialog, clicked)));
        dialog.show();
        // Width is Utilities.getWidth(this) minus 100 and height is WRAP_CONTENT (-2). The
        // transparent window background lets the rounded drawable show through.
        dialog.getWindow().setLayout(Utilities.getWidth(this) - 100, -2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().getDecorView().setBackground(
                ContextCompat.getDrawable(this, DrawableRes.rounded_corner_for_dialog));
    }

    /**
     * Defers buildPostRequest so it runs on the io thread chosen in submitContentRequest.
     */
    public final Callable<ContentPostRequest> postRequestCallable() {
        return () -> buildPostRequest();
    }

    /**
     * Launched through attachmentLauncher, so the result reaches onAttachmentResult.
     */
    public final void openAttachmentSelector() {
        Intent attachmentIntent = new Intent(this, AttachmentSelectionHandlerListActivity.class);
        attachmentLauncher.launch(attachmentIntent);
    }

    @Override
    public void onConnectionRestored() {
    }

    @Override
    public void onRetry() {
        // Retrying reloads the recognition config.
        viewModel.loadRecognitionConfig();
    }

    /**
     * Returns the first queue index whose type value matches case-insensitively, or -1. Example: a
     * queue of image then gallery gives 1 for the gallery type.
     */
    public final int findMediaIndex(String type) {
        for (int index = 0; index < uploadMediaTypes.size(); index++) {
            if (uploadMediaTypes.get(index).getMediaType().getValue().equalsIgnoreCase(type)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Builds the post request on an io thread, then hands it to the view model on the main thread.
     * The outcome arrives through observeContentResults or observeSubmitErrors. Build failures are
     * only logged.
     */
    public final void submitContentRequest() throws Exception {
        Observable.fromCallable(postRequestCallable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ContentPostRequest>() {
                    @Override
                    public void onSubscribe(Disposable handle) {
                    }

                    @Override
                    public void onNext(ContentPostRequest request) {
                        viewModel.postContent(request);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        logException(e);
                    }
                });
    }
}
