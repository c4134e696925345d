/*
 * Runs the screen where a user writes a new social feed post or edits an existing one: text with
 * @mention suggestions, tagged users, a channel, photos or videos (picked or shared in from
 * another app) or a single GIF, an optional link preview and an optional schedule time. onCreate
 * binds the views and reads the intent extras, then either goes straight to initSetup or, when
 * share data is present, goes through storage permissions and handleShareIntent to reach it;
 * initSetup starts the view model LiveData observers. submitPost checks the input and either sends
 * the post at once or first uploads local media: startPostUpload, prepareUploadTypes, uploadFiles,
 * applyUploadedMedia, then onMediaUploaded. buildPostRequest builds the request from shared fields
 * such as albumFiles, uploadMediaTypes, mediaIds, mentionedUsers and scheduleDate, and
 * onFeedUpdated broadcasts the saved feed and closes the screen.
 */
package com.cybenex.socialfeed.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.ApiClient;
import api.LoadingState;

import utils.MediaUtils;

import com.giphy.sdk.core.models.Media;
import com.cybenex.base.BaseActivity;
import com.cybenex.base.BaseModel;
import com.cybenex.base.ShareIntentData;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dragtodismiss.DragToDismissGiphyActivity;
import com.cybenex.hechat.views.GiphySelectionView;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.customview.CustomSocialChannelView;
import com.cybenex.socialfeed.customview.views.RichEditText;
import com.cybenex.socialfeed.customview.views.RichEditorView;
import com.cybenex.socialfeed.models.GiphyMedia;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.newmodels.PostFeedRequestModel;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.socialfeed.view.AsymmetricView;
import com.cybenex.socialfeed.view.GiphyMediaView;
import com.cybenex.socialfeed.view.UrlPreview;
import com.cybenex.socialfeed.viewmodels.PostFeedViewModel;
import com.cybenex.socialfeed.viewmodels.PostFeedViewModelFactory;
import com.cybenex.users.activities.UserListActivity;
import com.cybenex.util.ChipsViewNew;
import com.cybenex.util.Utilities;

import listeners.CommentActionCallback;
import cp.CommentDialogListener;
import listeners.CommentMenuListener;

import app.mentions.data.PeopleSuggestionAdapter;

import io.reactivex.schedulers.Schedulers;

import app.mentions.ui.SuggestionsView;

import listeners.ClickListenerWrapper;
import ig.MainThreadExecutor;
import ui.FontProvider;

import app.ui.dialogs.CommonAlertDialog;
import app.ui.dialogs.SchedulePostDialog;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;

import callbacks.DialogCallback;
import jh.InputListener;

import clicks.ClickListener;

import listeners.TextWatcherListener;

import lg.PermissionChecks;
import com.cybenex.R;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observer;

import mentions.MentionListener;

import picker.PickerFactory;

import styling.ButtonStyler;
import utils.DateUtils;

import app.mediapicker.MediaPicker;

import io.reactivex.android.schedulers.AndroidSchedulers;

import imaging.BitmapHelper;

import disposables.DisposableManager;

import io.reactivex.disposables.Disposable;

import org.json.JSONObject;

import app.comment.UploadProgressDialog;

import upload.UploadRequest;
import upload.UploadedMediaResponse;

import utils.AppUtils;
import utils.SizeLimits;

import theme.ThemeHelper;

import spans.LinkTouchMovementMethod;
import wg.LinkSpan;
import wg.UrlMatcher;

import media.UploadType;

import permissions.PermissionConstants;

import app.mentions.suggestions.SuggestionsBuilder;


/**
 * Implements many listener interfaces, so chips, dialogs, pickers, the mention editor and media
 * views all call back into this one activity. The view model type comes from getViewModelClass and
 * getViewModelFactory.
 */
public class PostFeedActivityNew extends BaseActivity<PostFeedViewModel> implements ClickListener
        , ChipsViewNew.TagSelectListener, CommentDialogListener, ChipsViewNew.TagDeleteListener, CommentMenuListener
        , TextWatcherListener, MediaUploadItemView.UploadListener, MentionListener, CommentActionCallback, InputListener {
    /**
     * Read from the "activity_result_request_code" extra, defaulting to 0. It is returned
     * unchanged in the update broadcast so the caller can tell which launch the result belongs to.
     */
    public int requestCode = 0;
    public CustomSocialChannelView socialChannelView;
    public RichEditText postEditText;
    public ImageView tagUserButton;
    public Button postButton;
    public Toolbar toolbar11;
    public TextView userNameHeader;
    public UserProfileImageView profileImageView;
    public RelativeLayout channelLayout;
    public ChipsViewNew chipsView;
    public ImageView addMediaButton;
    public ImageView gifButton;
    public List<Person> mentionedPersons;
    public RichEditorView editorView;
    /**
     * The last suggestion adapter passed to the editor. onUserListUpdated builds a new one on
     * every result.
     */
    public PeopleSuggestionAdapter peopleQueryResult;

    public AsymmetricView asymmetricView;
    public RelativeLayout giphyLayout;
    public GiphyMediaView giphyMediaView;
    public ImageView deleteGiphyButton;
    /**
     * The one GIF attached to the post. While it is set, the add-media button stays hidden, and
     * buildPostRequest sends it with the post.
     */
    public GiphyMedia giphyMedia;
    public QueryToken queryToken;
    /**
     * Page index for the user search. A new token resets it to 0, and reaching the end of the
     * suggestions list adds 1.
     */
    public int pageOffset = 0;
    public RelativeLayout topLayout;
    public UrlPreview urlPreview;
    /**
     * The delayed link-preview fetch. When a different URL is typed it is removed from the handler
     * and replaced, so only a URL left unchanged for 1 s is fetched.
     */
    public PreviewFetchTask pendingPreviewTask;
    public Handler mainHandler;
    /**
     * The URL whose preview was last requested. The same URL (ignoring case) is not scheduled
     * again, and text with no URL resets this to empty.
     */
    public String lastPreviewUrl = "";
    /**
     * Controls whether buildPostRequest attaches previewJson. hidePreview clears it and
     * applyUrlPreview sets it.
     */
    public boolean hasUrlPreview;
    /**
     * JSON of the last preview received, built by previewToJson.
     */
    public String previewJson = "";
    /**
     * The counter's colors before any change, so updateCharCount can switch back from red once the
     * text is short enough again.
     */
    public ColorStateList defaultTextColors;
    /**
     * The display form of albumFiles, rebuilt by updateMediaData. startPostUpload rewrites its
     * local image URLs in place into file paths.
     */
    public ArrayList<MediaData> mediaDataList = new ArrayList<>();
    public TextView lengthText;
    public ProgressBar channelProgressBar;
    public TextView channelTitleText;
    public RelativeLayout schedulingLayout;
    public ImageView timerButton;
    public TextView postedOnText;
    public ImageView timerIcon;
    public Button clearButton;
    public GiphySelectionView giphySelectionView;
    /**
     * Set only from the "extra_is_for_edit_feed" extra. It selects update or create in submitPost,
     * onMediaUploaded and sendUpdateBroadcast.
     */
    public boolean isEditMode;
    /**
     * True when the caller fixed the channel, or when exactly one channel is available. In that
     * case initSetup shows the channel without fetching the list.
     */
    public boolean isFromChannel;
    public SocialChannelModel socialChannel;
    public ArrayList<UserData> mentionedUsers = new ArrayList<>();
    public ListView suggestionsList;
    /**
     * The selected media. Entries whose path contains "http" count as already on the server and
     * are neither uploaded nor counted by hasLocalMedia.
     */
    public ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    /**
     * Media ids sent with the post. collectSelectedMediaIds rebuilds it just before each request.
     */
    public ArrayList<Integer> mediaIds = new ArrayList<>();
    /**
     * The channel id of the feed being edited. sendUpdateBroadcast compares it with the saved
     * feed's channel. It stays 0 for new posts.
     */
    public int originalChannelId;
    public SocialFeedDataModel feedDataModel;
    public int feedPosition;
    /**
     * Set to true only by a touch scroll and cleared once a page is requested, so one scroll
     * gesture loads at most one extra page.
     */
    public boolean canLoadMore;
    public ArrayList<UploadMediaType> uploadMediaTypes;
    /**
     * Number of presign responses applied. Together with pendingUploadCount it decides when the
     * upload dialog opens.
     */
    public int uploadIndex = 0;
    /**
     * Number of presign requests started since prepareUploadTypes reset it.
     */
    public int pendingUploadCount = 0;
    public LocalBroadcastManager resultHelper;
    /**
     * True when the edited feed had no channel or a global one. A saved feed without a channel
     * then counts as unchanged.
     */
    public boolean isChannelUnset = false;
    /**
     * The schedule time in the string form sent to the server. Empty means post now.
     */
    public String scheduleDate = "";
    public UploadProgressDialog uploadDialog;
    public String postUserName = "";
    /**
     * One launcher serves both the user picker and the channel picker. Results go to the private
     * onActivityResult, which tells them apart by the request code inside the returned data.
     */
    public ActivityResultLauncher<Intent> activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> PostFeedActivityNew.this.onActivityResult(result));

    @Override
    public int getLayoutResId() {
        // The theme helper is initialized each time the layout id is requested, before the layout
        // resource is returned.
        ThemeHelper.Companion.init(this, "rrzATCtd1W2oLQsA0DU8NllH9FKANYrs", false);
        return R.layout.activity_post_feed_new;
    }

    /**
     * LOADING refreshes the theme and LOADING_COMPLETED starts tracking. Null and any other state
     * do nothing.
     */
    private void updateLoadingState(LoadingState currentState) {
        if (currentState != null) {
            try {
                switch (currentState) {
                    case LOADING:
                        refreshTheme();
                        break;
                    case LOADING_COMPLETED:
                        initTracking();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * A no-op handler for album picker errors; a cancelled pick leaves the selection as it was.
     */
    public static void onSelectionCancelled(String s) {
    }

    @Override
    public void onConnectionRestored() {

    }

    @Override
    public void onReconnected() {

    }

    /**
     * Marks the open upload dialog as failed. If no dialog exists yet, nothing happens.
     */
    @Override
    public void onUploadError() {
        if (uploadDialog != null)
            uploadDialog.setUploadFailed(true);
    }

    /**
     * Treats position as an index into mentionedUsers, so chip order must match list order. An
     * out-of-range position is caught and logged.
     */
    @Override
    public void onTagDeleted(UserData userData, int position) {
        try {
            chipsView.removeChip(mentionedUsers.get(position));
            mentionedUsers.remove(position);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onTagSelected(UserData userData, int position) {

    }

    /**
     * Builds a new dialog over the current uploadMediaTypes each time, so it lists whatever
     * prepareUploadTypes queued.
     */
    private void showUploadDialog() {
        try {
            uploadDialog = new UploadProgressDialog(this, uploadMediaTypes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        uploadDialog.show();

    }

    @Override
    public void onRetry() {

    }

    /**
     * Content counts as shown only when an existing feed was passed in for editing.
     */
    @Override
    public boolean isContentShown() {
        return feedDataModel != null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The back handler is registered before the guarded setup, so the discard check works even
        // if a later step throws.
        super.onCreate(savedInstanceState);
        registerBackHandler();
        try {


            // The saved language is applied before bindViews reads any string resources.
            AppUtils.applyLocale(this, NewPreferenceHelper.getLanguage(this));
            setRefreshEnabled(false);
            bindViews();
            UserData userData = NewPreferenceHelper.getUserData(getApplicationContext());
            setUserProfile(userData);
            // Without a network only the alert appears: intent extras are not read and initSetup
            // never runs. Confirming the alert triggers a back press.
            if (AppUtils.isNetworkAvailable(this)) {
                readIntentExtras();
                updateTitle();
                // Share data means media came in from another app. That path continues through
                // onPermissionGranted and handleShareIntent, and only then reaches initSetup.
                ShareIntentData shareIntentData = getIntent().getParcelableExtra("extra_param_result_key");
                if (shareIntentData != null) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // Example: API 30 to 32 asks for the R storage set, API 29 or lower asks for
                    // the older set, and API 33 or higher skips the request and calls
                    // onPermissionGranted(210) directly.
                    if (sdkInt <= Build.VERSION_CODES.S_V2) {

                        if (sdkInt >= Build.VERSION_CODES.R) {
                            requestPermissions(PermissionConstants.STORAGE_PERMISSIONS_R, 210);
                        } else {
                            requestPermissions(PermissionConstants.STORAGE_PERMISSIONS, 210);
                        }

                    } else {
                        onPermissionGranted(210);
                    }

                } else {
                    // Without share data the screen is set up at once.
                    initSetup();
                }
            } else {
                String title = getResources().getString(R.string.no_internet);
                String message = getResources().getString(R.string.HE_CONNECTION_ERROR_MESSAGE);
                String button = getResources().getString(R.string.ok);
                showAlertDialog(title, message, button);
            }
        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * Hook for the presign request's doOnSubscribe. It does nothing.
     */
    public static void onRequestSubscribe(Disposable d) throws Exception {
    }

    public static void onRequestComplete() throws Exception {
    }

    /**
     * Used as the onErrorReturn function. With RxJava 2, returning null makes the stream send an
     * error to the subscriber's onError instead of a value.
     */
    public static BaseModel onRequestError(Throwable throwable) throws Exception {
        return null;
    }


    /**
     * The new intent replaces the old one, so handleShareIntent reads the new share extras. Unlike
     * onCreate, permissions are requested on every API level, using the media permission set above
     * S_V2.
     */
    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        try {

            setIntent(intent);
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt > Build.VERSION_CODES.S_V2) {
                requestPermissions(PermissionConstants.MEDIA_PERMISSIONS, 210);
            } else if (sdkInt >= Build.VERSION_CODES.R) {
                requestPermissions(PermissionConstants.STORAGE_PERMISSIONS_R, 210);
            } else {
                requestPermissions(PermissionConstants.STORAGE_PERMISSIONS, 210);
            }

        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * Chooses the toolbar title: edit mode first, then a caller-supplied Intent.EXTRA_TITLE, then
     * a create label. Errors are logged, not thrown.
     */
    private void updateTitle() throws Exception {

        try {
            String lower = getString(R.string.update_capital).toLowerCase();
            // Capitalizes only the first letter; for example, a resource value "UPDATE" becomes
            // "Update".
            String upper = lower.substring(0, 1).toUpperCase() + lower.substring(1);
            if (isEditMode) {
                String postReq = upper + " " + getString(R.string.action_menu_post);
                ButtonStyler.setUpToolbar(this, toolbar11, postReq);
            } else if (getIntent() != null && getIntent().hasExtra(Intent.EXTRA_TITLE)) {
                ButtonStyler.setUpToolbar(this, toolbar11, getIntent().getStringExtra(Intent.EXTRA_TITLE));
            } else {
                ButtonStyler.setUpToolbar(this, toolbar11, getString(R.string.create) + " " + getString(R.string.action_menu_post));
            }
        } catch (Exception e) {
            logException(e);
        }

    }


    /**
     * Counts one request as started and uploads only the first queued type, using the gallery
     * form-field value.
     */
    private void uploadMedia() {
        if (uploadMediaTypes != null) {
            try {
                pendingUploadCount++;

                uploadFiles(0, UploadType.MEDIA_GALLERY.getValue());

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Asks the server for presigned upload URLs for one queued UploadMediaType. Only file names
     * are sent; the bytes are not uploaded here.
     */
    public void uploadFiles(int index, String formFieldName) throws Exception {


        String[] allFiles = new String[uploadMediaTypes.get(index).getFilePaths().size()];

        for (int i = 0; i < uploadMediaTypes.get(index).getFilePaths().size(); i++) {
            String fileNames = uploadMediaTypes.get(index).getFilePaths().get(i);
            // Keeps the last path segment; for example, "/storage/DCIM/a.jpg" becomes "a.jpg". A
            // path with no slash stays whole.
            List fileName = Arrays.asList(fileNames.split("/"));

            if (fileName.size() > 0) {
                allFiles[i] = fileName.get(fileName.size() - 1).toString();
            }

        }


        UploadRequest uploadRequest = new UploadRequest();
        uploadRequest.setType(formFieldName);
        // The module comes from the queued type's UploadType, and the form-field type comes from
        // the caller.
        uploadRequest.setModule(uploadMediaTypes.get(index).getUploadType().getValue());
        uploadRequest.setFileNames(Arrays.asList(allFiles));


        // Runs on the IO scheduler and delivers on the main thread. The subscription is added to
        // DisposableManager.
        ApiClient.getInstance().generatePreSignedMediaURL(uploadRequest)
                .doOnSubscribe(PostFeedActivityNew::onRequestSubscribe)
                .doOnComplete(PostFeedActivityNew::onRequestComplete)
                .onErrorReturn(PostFeedActivityNew::onRequestError)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<List<UploadedMediaResponse>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        DisposableManager.add(d);
                    }

                    @Override
                    public void onNext(BaseModel<List<UploadedMediaResponse>> listBaseModel) {
                        // A missing body or missing data is ignored, so no dialog opens and
                        // nothing is posted.
                        if (listBaseModel != null && listBaseModel.getData() != null) {
                            try {
                                applyUploadedMedia(listBaseModel.getData());
                                // Opens the dialog only once every queued type has a response and
                                // that many requests were started. With one type, after the first
                                // response index, size and pending count are all 1.
                                if (uploadIndex == uploadMediaTypes.size() && uploadIndex == pendingUploadCount) {
                                    showUploadDialog();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    // Upload request errors are printed and reported in a toast; no dialog is
                    // shown and the post is not sent.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showToast(getString(R.string.HE_CONNECTION_ERROR_MESSAGE));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onResume() {

        super.onResume();
    }


    private void bindViews() throws Exception {
        // The handler, broadcast manager and upload list are created first because later listeners
        // and the upload path use them.
        mainHandler = new Handler(Looper.getMainLooper());
        resultHelper = LocalBroadcastManager.getInstance(this);
        uploadMediaTypes = new ArrayList<>();

        topLayout = findViewById(R.id.rlPostFeedTopLayout);
        urlPreview = findViewById(R.id.rlPreview);
        editorView = findViewById(R.id.editor);
        // The editor's own suggestion list. Its scroll listener below pages the user search.
        suggestionsList = editorView.findViewById(R.id.suggestions_list);
        editorView.setQueryTokenReceiver(this);
        editorView.setUserInsertListener(this);
        editorView.setSuggestionsListBuilder(new SuggestionsBuilder());

        mentionedPersons = new ArrayList<Person>();
        // Null when the screen first opens, so this only re-feeds an adapter that already exists.
        if (peopleQueryResult != null) {
            try {
                editorView.onReceiveSuggestionsResult(peopleQueryResult, "people-database");
            } catch (Exception e) {
                logException(e);
            }
        }

        toolbar11 = findViewById(R.id.app_bar);
        asymmetricView = findViewById(R.id.asymmetricView);
        giphyLayout = findViewById(R.id.rlGphSelected);
        // Stays hidden until applyGiphyMedia attaches a GIF.
        giphyLayout.setVisibility(View.GONE);
        giphyMediaView = findViewById(R.id.giphyMediaView);
        giphyMediaView.setOnClickListener((View view) -> this.openGiphyPreview(view));
        deleteGiphyButton = findViewById(R.id.ivDeleteGph);
        deleteGiphyButton.setOnClickListener(new ClickListenerWrapper(this));

        channelLayout = findViewById(R.id.rlChannel);
        socialChannelView = findViewById(R.id.llSocialChannel);
        socialChannelView.setOnClickListener(new ClickListenerWrapper(this));
        channelProgressBar = findViewById(R.id.progress_bar_social_channel);
        // Tints the channel spinner with the toolbar color so it matches the header.
        channelProgressBar.getIndeterminateDrawable().setColorFilter(getToolbarBackgroundColor(), PorterDuff.Mode.SRC_IN);

        tagUserButton = findViewById(R.id.llTagUser);
        addMediaButton = findViewById(R.id.llAddMedia);
        timerButton = findViewById(R.id.iv_timer);
        timerButton.setOnClickListener(this::onClick);
        lengthText = findViewById(R.id.tvLength);
        channelTitleText = findViewById(R.id.tvChannelTitle);
        userNameHeader = findViewById(R.id.tvUserNameHeader);
        profileImageView = findViewById(R.id.ivUserProfile);
        defaultTextColors = lengthText.getTextColors();

        postEditText = findViewById(R.id.etPostText);
        postButton = findViewById(R.id.postBtn);

        schedulingLayout = findViewById(R.id.rlPostingOn);
        timerIcon = findViewById(R.id.imgTimer);
        postedOnText = findViewById(R.id.tvPostedOn);
        clearButton = findViewById(R.id.clearBtn);
        clearButton.setOnClickListener(this::onClick);

        gifButton = findViewById(R.id.ivGif);
        gifButton.setOnClickListener(this::onClick);
        giphySelectionView = findViewById(R.id.giphySelectionView);

        chipsView = findViewById(R.id.chipsView);
        chipsView.setOnTagSelectListener(this);
        chipsView.setOnTagDeleteListener(this);
        chipsView.setVisibility(View.VISIBLE);
        // Chips cannot be edited in place; tags change only through the user picker and its
        // result.
        chipsView.setEditable(false);
        invalidateOptionsMenu();
        // onCreate sets the title again once readIntentExtras has read the edit extras.
        // restoreEditState sets the update or schedule button text afterwards.
        updateTitle();

        ButtonStyler.styleButton(postButton, ButtonStyler.getPrimaryColor(this), ButtonStyler.getSecondaryColor(this));
        ButtonStyler.styleButton(clearButton, ButtonStyler.getPrimaryColor(this), ButtonStyler.getSecondaryColor(this));
        if (isEditMode) {
            postButton.setText(getString(R.string.update_capital));
        } else {
            postButton.setText(getString(R.string.action_menu_post));
        }

        // The preview's close button routes through onClick to hidePreview.
        urlPreview.closeButton.setOnClickListener(new ClickListenerWrapper(this));

        postEditText.requestFocus();
        postEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            private void updateFromText(CharSequence text) {
                try {
                    detectUrl(text.toString());
                } catch (Exception e) {
                    logException(e);
                }
            }

            // Every text change schedules a 300 ms Timer that updates the counter on the UI
            // thread, and a 1 s handler post that runs URL detection. Earlier ones are not
            // cancelled, so each change runs both.
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                final Timer countTimer = new Timer(false);
                countTimer.schedule(new TimerTask() {
                    public void run() {
                        // Cancelling inside run ends the Timer's background thread after its
                        // single run.
                        countTimer.cancel();
                        runOnUiThread(() -> {
                            try {
                                PostFeedActivityNew.this.updateCharCount(charSequence.toString());
                            } catch (Exception e) {
                                logException(e);
                            }
                        });
                    }
                }, 300);
                // The no-argument Handler uses the calling thread's looper, and text callbacks
                // arrive on the UI thread.
                new Handler().postDelayed(() -> updateFromText(charSequence), 1000);
            }
        });

        suggestionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Only a user's touch scroll enables paging; layout changes that call onScroll do
                // not load pages.
                if (i == SCROLL_STATE_TOUCH_SCROLL) {
                    try {
                        canLoadMore = true;
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView lw, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    if (canLoadMore && viewModel.hasMoreUsers()) {
                        // Loads the next page once the last row is visible; for example, first 15
                        // plus 5 visible equals total 20.
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            pageOffset = pageOffset + 1;
                            // substring(1) removes the token's leading trigger character before
                            // searching.
                            viewModel.searchUsers(queryToken.getTokenString().substring(1, queryToken.getTokenString().length()), pageOffset);
                            canLoadMore = false;

                        }
                    }
                } catch (Exception e) {
                    logException(e);
                }
            }
        });
    }

    /**
     * Returns the single bucket name at once and runs the search 2 ms later on the main looper.
     * Results come back through onUserListUpdated under the same bucket name.
     */
    @Override
    public List<String> onQueryReceived(QueryToken queryToken) {
        List<String> buckets = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper());
        buckets.add("people-database");
        handler.postDelayed(() -> resolvePeopleSuggestions(queryToken), 2);
        return buckets;
    }

    public final void resolvePeopleSuggestions(QueryToken token) {
        try {
            queryToken = token;
            pageOffset = 0;
            // A token of length 1 (only the trigger) starts no search and leaves the last
            // suggestions in place, although the offset is reset.
            if (token.getTokenString().length() > 1) {
                viewModel.searchUsers(token.getTokenString().substring(1, token.getTokenString().length()).trim(), pageOffset);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Turns the view model's user list into suggestion rows. Page 0 replaces the rows and later
     * pages append. A null full name becomes "", and a null list changes nothing.
     */
    public final void onUserListUpdated(List userDataList) {
        try {
            SuggestionsView sv = editorView;
            if (userDataList != null) {
                if (pageOffset == 0) {
                    mentionedPersons.clear();
                }
                for (int i = 0; i < userDataList.size(); i++) {
                    String fullName = "";
                    if (((UserData) userDataList.get(i)).getFullName() != null) {
                        fullName = ((UserData) userDataList.get(i)).getFullName();
                    }

                    Person person = new Person(
                            ((UserData) userDataList.get(i)).getFirstName(),
                            ((UserData) userDataList.get(i)).getLastName(),
                            ((UserData) userDataList.get(i)).getId(), fullName);

                    mentionedPersons.add(person);

                }

                // The adapter is built with the current queryToken, so results are tied to the
                // token most recently resolved.
                peopleQueryResult = new PeopleSuggestionAdapter(
                        queryToken, mentionedPersons);
                sv.onReceiveSuggestionsResult(peopleQueryResult, "people-database");
            }

        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * Clears the external-activity flag even when a picker returns no data. The request code is
     * read from the returned data, not from the launch.
     */
    private void onActivityResult(ActivityResult result) {
        int resultRequestCode;
        if (result.getData() != null) {
            resultRequestCode = result.getData().getIntExtra("activity_result_request_code", 0);
        } else {
            resultRequestCode = 0;
        }
        NewPreferenceHelper.isExternalActivityOpen = false;
        if (result.getData() == null) {
            return;
        }
        // 102 is handled as a channel pick that reads "extra_social_channel"; 302 is the user
        // picker that openUserPicker starts. Other codes are ignored.
        if (resultRequestCode != 102) {
            if (resultRequestCode == 302) {
                ArrayList<UserData> userDataArrayList = result.getData().getParcelableArrayListExtra("extra_user_list");
                if (userDataArrayList != null && userDataArrayList.size() > 0) {
                    for (UserData userData : userDataArrayList) {
                        // Tag type 1 is what updateUserNamesText and loadFeedUsers filter on.
                        userData.setTagType(1);
                    }
                    mentionedUsers = userDataArrayList;
                } else {
                    // An empty or missing list removes every tag.
                    mentionedUsers.clear();
                    mentionedUsers = new ArrayList<>();
                }
                try {
                    updateUserNamesText();
                } catch (Exception e) {
                    logException(e);
                }
            }
        } else {
            try {
                SocialChannelModel socialChannelModel = result.getData().getParcelableExtra("extra_social_channel");
                if (socialChannelModel != null) {
                    socialChannel = socialChannelModel;
                    updateChannelView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds mediaDataList from the picked files. Types 1 and 3 become images with their path as
     * URL. Type 2 becomes a video with thumbnail, URL and video URL all set to the same path.
     * Other types are skipped.
     */
    public final void updateMediaData(ArrayList<AlbumFile> mediaItems) throws Exception {
        try {
            mediaDataList.clear();
            if (mediaItems != null && mediaItems.size() > 0) {
                for (int index = 0; index < mediaItems.size(); index++) {
                    if (mediaItems.get(index).getMediaType() == 1) {
                        MediaData data = new MediaData();
                        data.setUrl(mediaItems.get(index).getPath());
                        mediaDataList.add(data);
                    } else if (mediaItems.get(index).getMediaType() == 3) {
                        MediaData data = new MediaData();
                        data.setUrl(mediaItems.get(index).getPath());
                        mediaDataList.add(data);
                    } else if (mediaItems.get(index).getMediaType() == 2) {
                        MediaData data = new MediaData();
                        data.setThumbnailUrl(mediaItems.get(index).getPath());
                        data.setUrl(mediaItems.get(index).getPath());
                        data.setVideoUrl(mediaItems.get(index).getPath());
                        data.setVideo(true);
                        mediaDataList.add(data);
                    }
                }
            }
            // The GIF button is shown only when no media is picked, so photos and a GIF are never
            // combined; for example, one image and one video give two entries and hide it.
            if (mediaItems.size() == 0) {
                gifButton.setVisibility(View.VISIBLE);
            } else {
                gifButton.setVisibility(View.GONE);
            }
            asymmetricView.setVisibility(View.VISIBLE);
            asymmetricView.setMediaList(mediaDataList, this);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    public final void showToastOnUiThread(String message) {
        try {
            runOnUiThread(() -> {
                showToast(message);
            });
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void showToast(String message) {
        try {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * An inserted mention changes the text, so the counter is recounted.
     */
    @Override
    public void onUserInserted() {
        try {
            updateCharCount(postEditText.getText().toString());
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The toolbar home button goes through the dispatcher, so the discard check in
            // registerBackHandler also applies to it.
            if (id == android.R.id.home) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        } catch (Exception e) {
            logException(e);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Edit-related extras are read only when the edit flag is true. feedPosition becomes -1 only
     * if its key exists without a value; otherwise it stays 0.
     */
    private void readIntentExtras() {
        try {
            Intent intent = this.getIntent();
            if (intent != null) {
                this.requestCode = intent.getIntExtra("activity_result_request_code", 0);
                if (intent.hasExtra("extra_is_for_edit_feed")) {
                    this.isEditMode = intent.getBooleanExtra("extra_is_for_edit_feed", false);
                    if (this.isEditMode) {
                        this.isFromChannel = intent.getBooleanExtra("extra_is_from_channel", false);
                        if (intent.hasExtra("extra_feed_data")) {
                            this.feedDataModel = intent.getParcelableExtra("extra_feed_data");
                        }
                        if (intent.hasExtra("extra_feed_position")) {
                            this.feedPosition = intent.getIntExtra("extra_feed_position", -1);
                        }
                        if (intent.hasExtra("extra_social_channel")) {
                            try {
                                SocialChannelModel socialChannelModel = intent.getParcelableExtra("extra_social_channel");
                                if (socialChannelModel != null) {
                                    socialChannelModel.setPreselected(true);
                                    this.socialChannel = socialChannelModel;
                                } else {
                                    // In edit mode a null channel parcel becomes the global
                                    // placeholder instead of null.
                                    this.socialChannel = this.createGlobalChannel();
                                }
                            } catch (Exception e) {
                                this.logException(e);
                            }
                        }
                    }
                } else if (intent.hasExtra("extra_is_from_channel")) {
                    this.isFromChannel = intent.getBooleanExtra("extra_is_from_channel", false);
                    if (intent.hasExtra("extra_social_channel")) {
                        SocialChannelModel socialChannelModel = intent.getParcelableExtra("extra_social_channel");
                        this.socialChannel = socialChannelModel;
                        // A channel with id -1 is the global placeholder, so the screen behaves as
                        // if no channel was passed and initSetup fetches the list.
                        if (socialChannelModel != null && socialChannelModel.getId() == -1) {
                            this.isFromChannel = false;
                            this.socialChannel = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            this.logException(e);
        }
    }

    /**
     * Builds a local placeholder for posting without a channel. buildPostRequest sends no channel
     * id for global channels.
     */
    public final SocialChannelModel createGlobalChannel() {
        SocialChannelModel globalOption = new SocialChannelModel();
        globalOption.setId(-1);
        globalOption.setName(getResources().getString(R.string.global));
        globalOption.setGlobal(true);
        return globalOption;
    }


    /**
     * Exactly one channel is selected automatically and marked as fixed. Several channels only
     * refresh the row, which still prompts for a choice while socialChannel is null. None hides
     * the row and shows an alert.
     */
    public final void onChannelsLoaded(ArrayList<SocialChannelModel> socialChannels) {
        if (socialChannels != null && socialChannels.size() > 0) {
            if (socialChannels.size() == 1) {
                socialChannel = socialChannels.get(0);
                isFromChannel = true;
            }
            updateChannelView();
        } else {
            channelLayout.setVisibility(View.GONE);
            showChannelPermissionError();

        }
    }

    /**
     * The empty button text becomes OK in showAlertDialog, and confirming triggers a back press.
     */
    public final void showChannelPermissionError() {
        String title = getString(R.string.alert);
        String message = getString(R.string.error_msg_channel_permission);
        String button = "";
        showAlertDialog(title, message, button);
    }

    /**
     * With a channel, shows its name, icon and background, and hides the next arrow in edit mode.
     * Without one, shows a "select channel" prompt with no icon.
     */
    public final void updateChannelView() {
        try {
            if (socialChannel != null) {
                channelProgressBar.setVisibility(View.GONE);
                channelTitleText.setVisibility(View.GONE);
                channelLayout.setVisibility(View.VISIBLE);
                if (isEditMode) {
                    channelTitleText.setText(getString(R.string.posting_channel));
                } else {
                    channelTitleText.setText(getString(R.string.select_channel));

                }
                socialChannelView.setVisibility(View.VISIBLE);
                socialChannelView.setTitle(AppUtils.capitalize(socialChannel.getName()));
                if (socialChannel.getIcon() != null && !TextUtils.isEmpty(socialChannel.getIcon().getUrl())) {
                    socialChannelView.setIcon(Utilities.getName(socialChannel.getName(), ""), socialChannel.getIcon().getUrl());
                } else {
                    socialChannelView.setIcon(Utilities.getName(socialChannel.getName(), ""), "");
                }
                // Ids -2 and -3 use a different background drawable from ordinary channels.
                if (socialChannel.getId() == -2 || socialChannel.getId() == -3) {
                    socialChannelView.setBackground(socialChannelView.getContext().getResources().getDrawable(R.drawable.rounded_corner_background_social_location));
                } else {
                    socialChannelView.setBackground(socialChannelView.getContext().getResources().getDrawable(R.drawable.rounded_corner_background_social_channel));
                }
                if (isEditMode) {
                    socialChannelView.setNextButtonVisibility(View.GONE);
                } else {
                    socialChannelView.setNextButtonVisibility(View.VISIBLE);
                }

            } else {
                channelLayout.setVisibility(View.VISIBLE);
                socialChannelView.setVisibility(View.VISIBLE);
                channelTitleText.setVisibility(View.GONE);
                socialChannelView.setTitle(AppUtils.capitalize(getString(R.string.select_channel)));
                socialChannelView.setIvIconVisibility(View.GONE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * A failed or empty response leaves the screen open. A new post with a schedule just finishes;
     * every other success is broadcast.
     */
    public final void onFeedUpdated(BaseModel baseModel) {
        try {
            if (baseModel != null && baseModel.getData() != null && baseModel.isSuccess()) {
                if (feedDataModel == null && !scheduleDate.equalsIgnoreCase("")) {
                    finish();
                } else {
                    sendUpdateBroadcast((SocialFeedDataModel) baseModel.getData());
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Broadcasts the saved feed with its list position and request code, sets RESULT_OK only for
     * new posts, and always finishes.
     */
    public final void sendUpdateBroadcast(SocialFeedDataModel socialFeedDataModel) {
        try {
            Intent intent = new Intent("social_feed_object_update_action");
            intent.putExtra("extra_social_feed", socialFeedDataModel);
            intent.putExtra("extra_feed_position", feedPosition);
            if (socialFeedDataModel.getSocialChannel() != null) {
                // Example: a post edited from channel 7 to channel 9 reports a change. A response
                // with no channel reports no change only if the post had no channel, or a global
                // one, before.
                intent.putExtra("extra_social_channel_change", originalChannelId != socialFeedDataModel.getSocialChannel().getId());
            } else if (isChannelUnset) {
                intent.putExtra("extra_social_channel_change", false);
            } else {
                intent.putExtra("extra_social_channel_change", true);
            }
            intent.putExtra("extra_social_feed_id", socialFeedDataModel.getId());
            intent.putExtra("activity_result_request_code", requestCode);
            // The action extra tells edit from create, using two fixed codes.
            if (isEditMode) {
                intent.putExtra("extra_social_feed_action", 555);
            } else {
                intent.putExtra("extra_social_feed_action", 13);
            }
            resultHelper.sendBroadcast(intent);

            if (!isEditMode)
                setResult(Activity.RESULT_OK, intent);
            finish();

        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Resolves local media paths on the IO scheduler, then on the main thread starts tracking,
     * checks sizes and queues the upload. Errors in this chain are dropped.
     */
    public final void startPostUpload() {
        Completable.fromAction(this::resolveMediaUris)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::onUploadSubscribe)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(this::initTracking)
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        try {
                            if (validateMediaSizes()) {
                                prepareUploadTypes();
                            }
                        } catch (Exception e) {
                            logException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

    }

    /**
     * Posts hideProgress to the UI thread, so it works whichever thread runs the subscribe hook.
     */
    public final void onUploadSubscribe(Disposable d) throws Exception {
        runOnUiThread(PostFeedActivityNew.this::hideProgress);
    }

    /**
     * Rewrites each local image's URI into a file path in place. Videos, http URLs and anything
     * the resolver cannot map keep their URL.
     */
    public final void resolveMediaUris() {
        try {
            if (!mediaDataList.isEmpty()) {
                Uri uri;
                for (MediaData item : mediaDataList) {
                    if (!item.isVideo() && !(item.getUrl().startsWith("http") || item.getUrl().startsWith("https"))) {
                        uri = BitmapHelper.toUri(item.getUrl());
                        if (uri != null) {
                            String path = files.FilePathResolver.getPath(this, uri);
                            if (!TextUtils.isEmpty(path)) {
                                item.setUrl(path);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Stops at the first file over its limit with one toast and returns false. With an empty list
     * it returns true.
     */
    public final boolean validateMediaSizes() {
        MediaData mediaFile;
        for (int index = 0; index < mediaDataList.size(); index++) {
            mediaFile = mediaDataList.get(index);
            if (mediaFile.isVideo()) {
                if (!SizeLimits.isVideoWithinLimit(mediaFile.getUrl())) {
                    showToastOnUiThread(MessageFormat.format(getString(R.string.upload_video_size_limit_msg), SizeLimits.MAX_SIZE, SizeLimits.MAX_SIZE));
                    return false;
                }

            } else {
                if (!SizeLimits.isImageWithinLimit(this, mediaFile.getUrl())) {
                    showToastOnUiThread(MessageFormat.format(getString(R.string.upload_media_size_limit_msg), SizeLimits.maxImageSizeMb, SizeLimits.maxImageSizeMb));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Resets the counters and queues one SOCIALFEED upload containing every local album path.
     * submitPost only gets here after hasLocalMedia found such a path, which uses the same "http"
     * test.
     */
    private void prepareUploadTypes() throws Exception {
        if (uploadMediaTypes != null) {
            uploadMediaTypes.clear();
        }
        uploadIndex = 0;
        pendingUploadCount = 0;
        UploadMediaType uploadNormal = new UploadMediaType(UploadType.SOCIALFEED, getString(R.string.media));
        ArrayList<String> normalMediaItems = new ArrayList<>();
        if (albumFiles != null) {
            for (int i = 0; i < albumFiles.size(); i++) {
                // Paths come from albumFiles, not from the mediaDataList URLs resolved earlier.
                if (!albumFiles.get(i).getPath().contains("http")) {
                    normalMediaItems.add(albumFiles.get(i).getPath());
                }
            }
        }
        if (uploadMediaTypes != null && !normalMediaItems.isEmpty()) {
            try {
                uploadNormal.setFilePaths(normalMediaItems);
                uploadMediaTypes.add(uploadNormal);
                uploadMedia();
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * Copies the returned URLs and ids into the first queued type. uploadIndex goes up even when
     * the counts differ, and in that case empty id and URL lists are stored.
     */
    private void applyUploadedMedia(List<UploadedMediaResponse> mediaResponse) {
        ArrayList<String> uploadedUrlIds = new ArrayList<>();
        ArrayList<Integer> mediaIdLists = new ArrayList<>();
        uploadIndex++;
        if (uploadMediaTypes.get(0).getFilePaths().size() == mediaResponse.size()) {
            for (int index = 0; index < uploadMediaTypes.get(0).getFilePaths().size(); index++) {
                uploadMediaTypes.get(0).setUploadedUrl(mediaResponse.get(index).getUrl());
                uploadMediaTypes.get(0).setMediaId(mediaResponse.get(index).getId());
                uploadedUrlIds.add(mediaResponse.get(index).getUrl());
                mediaIdLists.add(mediaResponse.get(index).getId());

            }
        }
        uploadMediaTypes.get(0).setMediaIds(mediaIdLists);
        uploadMediaTypes.get(0).setSignedUrls(uploadedUrlIds);

    }

    /**
     * Builds the create or update body. It returns null when the raw text is blank, and that null
     * goes to the view model as is.
     */
    public final PostFeedRequestModel buildPostRequest(ArrayList<Integer> uploadMediaIds) {
        ArrayList<MentionedUser> mentionUsers = new ArrayList<>();
        PostFeedRequestModel requestModel = new PostFeedRequestModel();
        try {

            if (TextUtils.isEmpty(postEditText.getRawText().trim())) {
                return null;
            }
            requestModel.setRawText(postEditText.getRawText().trim());
            if (giphyMedia != null) {
                requestModel.setGiphy(giphyMedia);
            }
            requestModel.setText(postEditText.getPostText().trim());
            requestModel.setLanguageCode(Utilities.GetKeyBoardLanguageCode(this));
            // Refreshes mediaIds, which is what the request below uses.
            collectSelectedMediaIds();
            if (mediaIds != null && !mediaIds.isEmpty()) {
                requestModel.setMediaIds(mediaIds);
            }
            MentionedUser mentionedUser;
            // Picked tags are sent as type 1, one entry per tag.
            if (!mentionedUsers.isEmpty()) {
                for (UserData userData : mentionedUsers) {
                    mentionedUser = new MentionedUser();
                    mentionedUser.setType(1);
                    mentionedUser.setUserId(userData.getId());
                    mentionUsers.add(mentionedUser);
                }
            }
            // Inline @mentions are sent as type 0 and de-duplicated by user id; for example,
            // mentioning user 42 twice gives one entry.
            HashMap<Integer, MentionedUser> userMap = new HashMap<>();
            if (postEditText.getMentionedUsersFromPostText_UserData() != null && !postEditText.getMentionedUsersFromPostText_UserData().isEmpty()) {
                for (UserData userData : postEditText.getMentionedUsersFromPostText_UserData()) {
                    mentionedUser = new MentionedUser();
                    mentionedUser.setType(0);
                    mentionedUser.setUserId(userData.getId());
                    userMap.put(mentionedUser.getUserId(), mentionedUser);
                }
            }

            if (userMap.size() > 0) {
                mentionUsers.addAll(userMap.values());
            }
            if (!mentionUsers.isEmpty()) {
                requestModel.setMentionedUsers(mentionUsers);
            }
            // Global channels send no channel id.
            if (socialChannel != null && !socialChannel.isGlobal()) {
                requestModel.setChannelId(socialChannel.getId());
            }

            if (!scheduleDate.equalsIgnoreCase("")) {
                // When editing, any schedule is marked as edited and rescheduled. A new post sends
                // only the date.
                if (isEditMode) {
                    requestModel.setScheduleEdited(true);
                    requestModel.setRescheduled(true);
                }
                requestModel.setScheduleDate(scheduleDate);
            }
            // The preview is sent only if one is showing and its JSON is not empty.
            if (hasUrlPreview) {
                if (!TextUtils.isEmpty(previewJson)) {
                    requestModel.setUrlPreview(previewJson);
                }
            }
            return requestModel;

        } catch (Exception e) {
            logException(e);
        }
        return null;
    }

    /**
     * Called only from initSetup, so the tag, media and post buttons do nothing on the no-network
     * path.
     */
    public final void setClickListeners() throws Exception {
        try {
            tagUserButton.setOnClickListener(new ClickListenerWrapper(this));
            addMediaButton.setOnClickListener(new ClickListenerWrapper(this));
            postButton.setOnClickListener(new ClickListenerWrapper(this));
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onAlbumFileRemoved(AlbumFile mediaData) {
    }

    @Override
    public void onClick(View view) {
        try {
            if (view == addMediaButton) {
                try {

                    // Opens the system media picker for images and videos, handled by the base
                    // class.
                    pickMedia(this, true, ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE, true);


                } catch (Exception ex) {
                    logException(ex);
                }
            } else if (view == tagUserButton || view == chipsView) {
                openUserPicker();
            } else if (view == urlPreview.closeButton) {
                hidePreview();
            } else if (view == socialChannelView) {
                // The chosen channel returns through activityLauncher to onActivityResult.
                SocialChannelPickActivity.launch(this, socialChannel, activityLauncher);
            } else if (view == postButton) {
                submitPost();

            } else if (view == gifButton) {
                // The add-media button is hidden while choosing a GIF, so a post never has both.
                addMediaButton.setVisibility(View.GONE);
                AppUtils.hideKeyboard(this);
                giphySelectionView.show("social");

            } else if (view == deleteGiphyButton) {
                giphyMedia = null;
                addMediaButton.setVisibility(View.VISIBLE);
                giphyLayout.setVisibility(View.GONE);
            } else if (view == timerButton) {
                // Opens the schedule dialog with the current scheduleDate; the choice comes back
                // in onScheduleSelected.
                SchedulePostDialog dialog = SchedulePostDialog.newInstance(new Bundle(), scheduleDate);
                dialog.setListener(this);
                dialog.show(this.getSupportFragmentManager(), SchedulePostDialog.class
                        .getName());
            } else if (view == clearButton) {
                // Clearing the schedule restores the clock icon and the plain post label, so the
                // next submit posts at once.
                scheduleDate = "";
                timerButton.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_clock));
                schedulingLayout.setVisibility(View.GONE);
                postButton.setText(getString(R.string.action_menu_post));

            }
        } catch (Exception ex) {
            logException(ex);
        }
    }

    /**
     * Opens the album at the tapped position with the current files. On success albumFiles is
     * replaced by a new list and the preview is rebuilt.
     */
    private void openMediaPreview(int position) throws Exception {

        try {
            MediaPicker.launchAlbum(this, position, false, null, albumFiles, new MediaPicker.PickResultCallback() {

                @Override
                public void onError(String error) {
                }

                @Override
                public void onSuccess(MediaPicker.MediaType type, ArrayList files) {
                    try {
                        albumFiles.clear();
                        albumFiles = new ArrayList<>(files);
                        updateMediaData(albumFiles);
                    } catch (Exception e) {
                        logException(e);
                    }
                }

            });

        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onMediaClicked(int position, View view, String url, int width, int height) {
        try {
            openMediaPreview(position);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onMoreMediaClicked(int position) {
        try {
            openMediaPreview(position);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Serializes the preview for the request. "image" is added only when not empty; org.json
     * removes a key whose value is null.
     */
    private String previewToJson(com.cybenex.socialfeed.newmodels.UrlPreview preview) throws Exception {

        JSONObject json = new JSONObject();
        json.put("title", preview.getTitle());
        json.put("description", preview.getDescription());
        if (!TextUtils.isEmpty(preview.getImage())) {
            json.put("image", preview.getImage());
        }
        json.put("url", preview.getUrl());
        return json.toString();
    }

    /**
     * True as soon as any album path lacks "http", meaning at least one file still needs
     * uploading.
     */
    public final boolean hasLocalMedia() {
        for (int index = 0; index < albumFiles.size(); index++) {
            if (!albumFiles.get(index).getPath().contains("http")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the edited feed's own media list, not albumFiles, and hides the GIF button whenever
     * that list has items.
     */
    private void refreshMediaView() throws Exception {
        try {
            if (feedDataModel.getMediaList() != null && !feedDataModel.getMediaList().isEmpty()) {
                gifButton.setVisibility(View.GONE);
                asymmetricView.setVisibility(View.VISIBLE);
                asymmetricView.setMediaList(feedDataModel.getMediaList(), this);
            } else {
                gifButton.setVisibility(View.VISIBLE);
                asymmetricView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Checks in order: a channel is chosen, the text is not blank, the text is at most 5000
     * characters, and the network is up. It then uploads local media first, updates the edited
     * feed, or creates a new one.
     */
    public void submitPost() {
        try {
            String post = postEditText.getPostText().trim();
            if (socialChannel == null) {
                Toast.makeText(this, getString(R.string.please) + " " + getString(R.string.select_channel).toLowerCase(), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(post)) {
                Toast.makeText(PostFeedActivityNew.this, getString(R.string.enter_post), Toast.LENGTH_SHORT).show();

            } else if (post.length() > 5000) {
                Toast.makeText(PostFeedActivityNew.this, getString(R.string.max_characters, 5000), Toast.LENGTH_SHORT).show();
            } else if (AppUtils.isNetworkAvailable(PostFeedActivityNew.this)) {
                // Local files go through startPostUpload; the request is then sent from
                // onMediaUploaded.
                if (mediaDataList != null && !mediaDataList.isEmpty() && hasLocalMedia()) {
                    startPostUpload();
                } else if (isEditMode) {
                    // Editing with only server-side media sends the update directly;
                    // buildPostRequest gathers the kept ids.
                    if (feedDataModel != null) {
                        if (albumFiles != null && !albumFiles.isEmpty()) {
                            ArrayList<Integer> mediaIds = new ArrayList<>();
                            for (AlbumFile mParam : albumFiles) {
                                mediaIds.add((int) mParam.getMediaId());
                            }
                            viewModel.updateFeed(feedDataModel.getId(), buildPostRequest(mediaIds));
                        } else {
                            viewModel.updateFeed(feedDataModel.getId(), buildPostRequest(null));
                        }
                    }
                } else {
                    viewModel.createFeed(buildPostRequest(null));
                }
            } else {
                Toast.makeText(PostFeedActivityNew.this, getString(R.string.HE_CONNECTION_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Called when the upload chain subscribes.
     */
    public final void hideProgress() {
        refreshTheme();
    }


    /**
     * In edit mode ids are ordered kept server media first, then newly uploaded ones; for example,
     * kept 5 and 8 plus uploaded 12 give [5, 8, 12]. When creating, mediaIds ends up pointing at
     * the last queued type's id list, which may be null.
     */
    private void collectSelectedMediaIds() {
        if (isEditMode) {
            mediaIds.clear();
            for (int i = 0; i < albumFiles.size(); i++) {
                if (albumFiles.get(i).getPath().contains("http")) {
                    mediaIds.add((int) albumFiles.get(i).getMediaId());
                }
            }
            for (int j = 0; j < uploadMediaTypes.size(); j++) {
                if (uploadMediaTypes.get(j).getMediaIds() != null && uploadMediaTypes.get(j).getMediaIds().size() > 0) {
                    for (int i = 0; i < uploadMediaTypes.get(j).getMediaIds().size(); i++) {
                        mediaIds.add(uploadMediaTypes.get(j).getMediaIds().get(i));
                    }
                }

            }
        } else {
            for (int i = 0; i < uploadMediaTypes.size(); i++) {
                mediaIds.clear();
                mediaIds = uploadMediaTypes.get(i).getMediaIds();

            }
        }


    }

    private void detectUrl(String postText) throws Exception {
        String previousUrl;
        Matcher matcher = UrlMatcher.match(postText);
        try {
            if (matcher.find()) {
                // When the match starts at 0 this reads the match's own first character, and the
                // start-at-0 check below accepts it anyway.
                char beforeUrlStart = postText.charAt(matcher.start() == 0 ? 0 : matcher.start() - 1);
                if (Character.isSpaceChar(beforeUrlStart) || beforeUrlStart == '\n' || matcher.start() == 0 || beforeUrlStart == '\u200B') {
                    previousUrl = Utilities.GetUrlForPreview(matcher.group());
                    if (!lastPreviewUrl.equalsIgnoreCase(previousUrl)) {
                        try {
                            if (pendingPreviewTask != null) {
                                mainHandler.removeCallbacks(pendingPreviewTask);
                            }
                            pendingPreviewTask = new PreviewFetchTask(previousUrl);
                            mainHandler.postDelayed(pendingPreviewTask, 1000);
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
            } else {
                hidePreview();
                lastPreviewUrl = "";
                Utilities.e("Url", "Not Found");
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    private void observePreview() {
        // Each preview the view model posts is shown and stored through applyUrlPreview.
        viewModel.getUrlPreview().observe(this, preview -> applyUrlPreview(preview));
    }

    /**
     * previewJson is kept, but buildPostRequest ignores it once the flag is false.
     */
    private void hidePreview() throws Exception {
        try {
            urlPreview.clear();
            hasUrlPreview = false;
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Prefers the display name over the first name. postUserName is also the start of the header
     * that updateUserNamesText rebuilds.
     */
    public void setUserProfile(UserData userData) {
        if (userData != null) {
            if (!TextUtils.isEmpty(userData.getDisplayName())) {
                profileImageView.setImage(Utilities.getName(userData.getDisplayName(), userData.getLastName()), userData.getProfileImage());
                postUserName = Utilities.getUserName(userData.getDisplayName(), userData.getLastName());
            } else {
                profileImageView.setImage(Utilities.getName(userData.getFirstName(), userData.getLastName()), userData.getProfileImage());
                postUserName = Utilities.getUserName(userData.getFirstName(), userData.getLastName());
            }
            userNameHeader.setText(postUserName);
        }
    }

    /**
     * Copies only tag-type-1 users from the edited feed into mentionedUsers, appending to whatever
     * is already there.
     */
    public final void loadFeedUsers() throws Exception {
        try {
            if (feedDataModel != null) {
                if (feedDataModel.getTaggedUsers() != null && feedDataModel.getTaggedUsers().size() > 0) {
                    for (int i = 0; i < feedDataModel.getTaggedUsers().size(); i++) {
                        UserData user = feedDataModel.getTaggedUsers().get(i);
                        if (user.getTagType().intValue() == 1) {
                            mentionedUsers.add(user);
                        }
                    }
                    if (mentionedUsers != null && mentionedUsers.size() > 0) {
                        try {
                            updateUserNamesText();
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Passes the current tags to the user picker; its result returns under request code 302.
     */
    private void openUserPicker() {
        try {

            Bundle args = new Bundle();
            args.putString("extra_label", getString(R.string.search_user_to_tag));
            args.putString("extra_action", UserListActivity.ListMode.PICK.name());
            args.putInt("CONTENT_TYPE", 15);
            args.putParcelableArrayList("extra_user_list", mentionedUsers);
            UserListActivity.startForResult(this, args, 302, activityLauncher);

        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Rebuilds the header as the user's name followed by " with" and the tagged names. Example:
     * four tags show the first two names, then the conjunction and a "+" count for the other 2.
     * With no tags, only the name remains and the chips are cleared.
     */
    private void updateUserNamesText() throws Exception {
        userNameHeader.setText(postUserName);
        if (mentionedUsers != null && mentionedUsers.size() > 0) {
            SpannableStringBuilder span = new SpannableStringBuilder();
            try {
                span = new SpannableStringBuilder();
                ArrayList<UserData> taggedUsersText = new ArrayList<>();
                if (mentionedUsers != null && mentionedUsers.size() > 0) {
                    ArrayList<UserData> spanUsers = new ArrayList<>();
                    for (int i = 0; i < mentionedUsers.size(); i++) {
                        UserData mentionedUser = mentionedUsers.get(i);
                        if (mentionedUser.getTagType().intValue() == 1) {
                            spanUsers.add(mentionedUser);
                        }
                    }

                    // The "with" part is added only if the names text is not empty.
                    if (!TextUtils.isEmpty(buildUserNamesText(spanUsers, this))) {
                        span.append(buildLabelText(getString(R.string.with), this));
                        if (spanUsers.size() > 2) {
                            ArrayList<UserData> userList = new ArrayList<>();
                            for (int i = 0; i < 2; i++) {
                                userList.add(spanUsers.get(i));
                            }
                            ArrayList<UserData> otherUsers = new ArrayList<>();
                            for (int i = 2; i < spanUsers.size(); i++) {
                                otherUsers.add(spanUsers.get(i));
                            }

                            span.append(buildUserNamesText(userList, this));
                            String selfOtherCount = "+" + getResources().getQuantityString(R.plurals.only_other, spanUsers.size() - 2, spanUsers.size() - 2);
                            span.append(buildLabelText(getString(R.string.only_and), this));
                            span.append(buildMentionText(selfOtherCount, this));
                        } else {
                            span.append(buildUserNamesText(spanUsers, this));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            userNameHeader.append(span);
            userNameHeader.setMovementMethod(new LinkTouchMovementMethod());
        } else {
            chipsView.clear();
        }
    }

    /**
     * Wraps label text in a LinkSpan whose click does nothing, so it looks like the name links
     * around it.
     */
    private SpannableStringBuilder buildLabelText(String label, Activity ctx) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString contentSpan = new SpannableString(label);
        contentSpan.setSpan(this.createLabelSpan(ContextCompat.getColor(ctx, R.color.usernamecolor), ctx), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(contentSpan);
        return builder;
    }

    private LinkSpan createLabelSpan(int linkColor, Activity ctx) {
        return new LinkSpan(linkColor, -3355444, false, FontProvider.getInstance().getRegular(ctx)) {
            public void onClick(View widget) {
                MainThreadExecutor.getInstance().execute(PostFeedActivityNew.this::noop);
            }
        };
    }

    private void noop() {

    }

    /**
     * The "+N" text gets a span that reopens the user picker when tapped.
     */
    private SpannableStringBuilder buildMentionText(String mentionText, Activity ctx) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString contentSpan = new SpannableString(mentionText);
        contentSpan.setSpan(this.createUserSpan(ContextCompat.getColor(ctx, R.color.usernamecolor), 0, "", ctx), 0, mentionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(contentSpan);
        return builder;
    }

    /**
     * Joins names into clickable spans. The first name has no prefix, and each later one is
     * prefixed with ", ", with the span covering the comma too (text length + 2).
     */
    private SpannableStringBuilder buildUserNamesText(ArrayList<UserData> userList, Activity ctx) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (userList != null && userList.size() > 0) {
            for (UserData userData : userList) {
                if (builder.length() > 0) {
                    String text = Utilities.getUserName(userData.getFirstName(), userData.getLastName());
                    SpannableString contentSpan = new SpannableString(", " + text);
                    contentSpan.setSpan(this.createUserClickableSpan(ContextCompat.getColor(ctx, R.color.usernamecolor), userData.getId(), userData.getFullName(), userData.getFirstName(), ctx), 0, text.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(contentSpan);
                } else {
                    String fullName = Utilities.getUserName(userData.getFirstName(), userData.getLastName());
                    SpannableString contentSpan = new SpannableString(fullName);
                    contentSpan.setSpan(this.createUserClickableSpan(ContextCompat.getColor(ctx, R.color.usernamecolor), userData.getId(), userData.getFullName(), userData.getFirstName(), ctx), 0, fullName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(contentSpan);
                }
            }
        }
        return builder;
    }

    /**
     * Tapping a name opens that user's profile on the main thread, except when the first name
     * equals "unknown", ignoring case.
     */
    private LinkSpan createUserClickableSpan(int linkColor, int userId, String fullName, String firstName, Activity ctx) {
        return new LinkSpan(linkColor, -3355444, false) {
            public void onClick(View widget) {
                runClickEvent(userId, fullName, firstName, ctx);
            }

            private void runClickEvent(int id, String name, String first, Activity activity) {
                MainThreadExecutor.getInstance().execute(() -> {
                    if (!first.equalsIgnoreCase("unknown")) {
                        handleUserClick(activity, id, name, true);
                    }
                });
            }
        };
    }

    private void handleUserClick(Activity ctx, int userId, String fullName, boolean openProfile) {
        AppUtils.openProfile(ctx, userId, fullName, openProfile);
    }

    /**
     * Builds the span for the "+N" count; tapping it opens the user picker on the main thread.
     */
    private LinkSpan createUserSpan(int linkColor, int userId, String fullName, Activity ctx) {
        return new LinkSpan(linkColor, -3355444, false) {
            public void onClick(View widget) {
                runClickEvent();
            }

            private void runClickEvent() {
                MainThreadExecutor.getInstance().execute(this::onSpanClicked);
            }

            private void onSpanClicked() {

                openUserPicker();
            }
        };
    }


    /**
     * Any granted request code leads to share handling.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        handleShareIntent();
    }

    @Override
    public void onGiphyClicked(String url, int position, int width, View imageView, String title) {
        // Opens the GIF full screen by its id; this needs giphyMedia to be set.
        DragToDismissGiphyActivity.launch(this, giphyMedia.getId());
    }

    @Override
    public void onGiphyRemoved() {
        // Removing the GIF brings back the add-media button.
        addMediaButton.setVisibility(View.VISIBLE);
        giphyMedia = null;
    }

    private void openGiphyPreview(View view) {
        DragToDismissGiphyActivity.launch(this, giphyMedia.getId());
    }

    /**
     * An empty id is ignored. Otherwise the GIF picker closes, add-media is hidden and the chosen
     * GIF is shown.
     */
    public final void applyGiphyMedia(String id, String url, float aspectRatio) {

        if (!id.equals("")) {
            addMediaButton.setVisibility(View.GONE);
            giphySelectionView.setVisibility(View.GONE);
            giphyMedia = new GiphyMedia();
            giphyMedia.setUrl(url);
            giphyMedia.setId(id);
            giphyMedia.setAspectRatio(aspectRatio);
            giphyLayout.setVisibility(View.VISIBLE);
            giphyMediaView.setVisibility(View.VISIBLE);
            giphyMediaView.bind(giphyMedia, "social", 0, 0, this, false);
        }

    }

    @Override
    public void setLoadingState(boolean loading) {

    }

    /**
     * Shows the chosen time and turns the post button into a schedule button. The date is parsed
     * as MM/dd/yy and shown as "EEE, MMM dd". The server form is stored exactly as passed in the
     * third argument.
     */
    @Override
    public void onScheduleSelected(String date, String time, String scheduleDate) {
        try {
            schedulingLayout.setVisibility(View.VISIBLE);
            timerButton.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_edit));
            Date parsedDate = new SimpleDateFormat("MM/dd/yy").parse(date);
            String formattedDate = new SimpleDateFormat("EEE, MMM dd").format(parsedDate);
            this.scheduleDate = scheduleDate;
            String text = getString(R.string.posting_on) + formattedDate + getString(R.string.at) + time + ".";
            postedOnText.setText(text);
            postButton.setText(getString(R.string.btn_schedule));
        } catch (ParseException e) {
            // A date that fails to parse is rethrown unchecked, not logged.
            throw new RuntimeException(e);
        }
    }


    /**
     * Confirming finishes without saving anything; cancel keeps editing.
     */
    private void showDiscardDialog() {
        try {

            DialogCallback callback = new DialogCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    finish();
                }
            };
            CommonAlertModel alertModel = new CommonAlertModel(getString(R.string.discard), getString(R.string.discard_changes), getString(R.string.ok), getString(R.string.cancel));
            Dialog dialog = new CommonAlertDialog(this, callback, alertModel);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corner_for_dialog));
            dialog.show();

        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * A blank title, message or button falls back to a default string. The dialog cannot be
     * cancelled, and confirming triggers a back press. The form and title are hidden behind it.
     */
    public void showAlertDialog(String title, String message, String buttonText) {
        try {
            DialogCallback callback = new DialogCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    getOnBackPressedDispatcher().onBackPressed();
                }
            };

            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.information);
            }
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.feature_not_available);
            }
            if (TextUtils.isEmpty(buttonText)) {
                buttonText = getString(R.string.ok);
            }
            CommonAlertModel alertModel = new CommonAlertModel(title, message, buttonText, "");
            Dialog dialog = new CommonAlertDialog(this, callback, alertModel);
            dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corner_for_dialog));
            dialog.setCancelable(false);
            dialog.show();
            topLayout.setVisibility(View.GONE);

            ButtonStyler.setUpToolbar(this, toolbar11, "");


        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * In edit mode, existing files are merged with the new ones and capped at 10 in total; for
     * example, 7 existing plus 4 new gives a toast and stops. The merged list is then passed as
     * pre-checked items to the album picker, whose result goes to applySelectedAlbums. Exceptions
     * here are ignored.
     */
    @Override
    public void onMediaListSelected(ArrayList<AlbumFile> arrayList) {
        try {
            if (!arrayList.isEmpty()) {

                ArrayList<AlbumFile> files = new ArrayList<>();
                if (albumFiles.size() > 0 && isEditMode) {
                    files.addAll(albumFiles);
                    if (albumFiles != null && !albumFiles.isEmpty()) {
                        if (albumFiles.size() + arrayList.size() > 10) {
                            Utilities.makeToast(this, getResources()
                                    .getQuantityString(
                                            R.plurals.album_check_image_limit, 10,
                                            10));
                            return;
                        }

                        files.addAll(arrayList);

                        arrayList = files;
                    }
                }
                // The picker colors come from the base class's hex color strings.
                int toolbarColor = Color.parseColor(defaultToolbarBackground);
                Widget widget = Widget.newBuilder(NewPreferenceHelper.appContext)
                        .statusBarColor(toolbarColor)
                        .toolbarColor(Color.parseColor(toolbarBackgroundHex))
                        .navigationBarColor(Color.parseColor(toolbarForegroundHex)).build();
                PickerFactory.album(this)
                        .checkedList(arrayList)
                        .camera(false)
                        .selectedTag("")
                        .excludedItems(new ArrayList<>())
                        .filter(null)
                        .afterFilterVisibility(true)
                        .startType(0)
                        .selectionLimit(1)
                        .columnCount(6)
                        .allowMultiple(true)
                        .widget(widget)
                        .cropEnabled(false)
                        .onResult(result -> applySelectedAlbums(result))
                        .onError(input -> onSelectionCancelled(input)).start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * An empty result keeps the previous selection. Otherwise albumFiles is replaced in place and
     * the preview rebuilt.
     */
    public final void applySelectedAlbums(ArrayList arrayList) {
        try {
            if (!arrayList.isEmpty()) {
                albumFiles.clear();
                albumFiles.addAll(arrayList);
                updateMediaData(albumFiles);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGiphySelected(String url, Media media) {
        Utilities.e("onGiphySelection", url);
        // The aspect ratio is taken from the media so the GIF view can size itself.
        applyGiphyMedia(media.getId(), url, MediaUtils.getAspectRatio(media));
    }

    @Override
    public Class getViewModelClass() {

        return PostFeedViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new PostFeedViewModelFactory(getApplication(), this);
    }

    /**
     * Closes the upload dialog and sends the create or update request. buildPostRequest rebuilds
     * mediaIds through collectSelectedMediaIds before using it, so the list collected here is
     * recomputed.
     */
    @Override
    public void onMediaUploaded(UploadType uploadType, List<UploadedMedia> uploadedMedias) {
        try {
            uploadDialog.dismiss();

            mediaIds.clear();
            for (AlbumFile mParam : albumFiles) {
                if (mParam.getPath().contains("http")) {
                    mediaIds.add((int) mParam.getMediaId());
                }
            }
            for (UploadedMedia item : uploadedMedias) {
                mediaIds.add(item.getId());

            }
            if (isEditMode) {
                if (feedDataModel != null) {
                    viewModel.updateFeed(feedDataModel.getId(), buildPostRequest(mediaIds));
                }
            } else {
                viewModel.createFeed(buildPostRequest(mediaIds));
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    private void observeLoadingEvents() {
        // Each loading state goes to updateLoadingState.
        viewModel.getLoadingState().observe(this, state -> updateLoadingState(state));
    }

    private void observeDialogState() {
        // View model errors go to the base class's handleError.
        viewModel.getErrorData().observe(this, this::handleError);
    }


    public final void observeFeedResult() {
        // Each saved-feed response goes to onFeedUpdated.
        viewModel.getFeedResult().observe(this, baseModel -> onFeedUpdated(baseModel));
    }

    public final void observeUserList() {
        // Each page of user search results goes to onUserListUpdated.
        viewModel.getUserList().observe(this, list -> onUserListUpdated(list));
    }

    public final void observeStatus() {
        viewModel.getStatus().observe(this, status -> onStatusChanged(status));
    }

    /**
     * Receiver for the status observer. It does nothing.
     */
    public static void onStatusChanged(Boolean status) {
    }

    public final void observeChannelError() {
        viewModel.getChannelError().observe(this, error -> onChannelError(error));
    }

    public final void observeChannelResult() {
        // Each channel list goes to onChannelsLoaded.
        viewModel.getChannels().observe(this, list -> onChannelsLoaded(list));
    }

    public final void observeChannelLoading() {
        viewModel.getChannelLoadingState().observe(this, state -> updateChannelLoading(state));
    }

    /**
     * Shows the channel spinner while loading and hides it once loading is complete; other states
     * are ignored.
     */
    public final void updateChannelLoading(LoadingState state) {
        if (state != null) {
            try {
                switch (state) {
                    case LOADING:
                        channelProgressBar.setVisibility(View.VISIBLE);
                        break;
                    case LOADING_COMPLETED:
                        channelProgressBar.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }


    /**
     * The channel row is hidden only when no channel was preset and the post is not being edited.
     * In every case the error is handled and an alert shown.
     */
    public final void onChannelError(Throwable error) {
        if (!isFromChannel && !isEditMode) {
            channelLayout.setVisibility(View.GONE);
        }
        handleError(error);
        showChannelPermissionError();

    }

    /**
     * Back shows the discard dialog if there is non-blank text, media or tags. Otherwise it closes
     * an open GIF picker, or else finishes. With text typed and the GIF picker open, the discard
     * dialog wins.
     */
    private void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(
                this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        try {
                            if ((postEditText != null && !TextUtils.isEmpty(postEditText.getPostText())
                                    && !TextUtils.isEmpty(postEditText.getPostText().trim()))
                                    || (albumFiles != null && !albumFiles.isEmpty()) || (mentionedUsers != null && !mentionedUsers.isEmpty())) {
                                showDiscardDialog();
                            } else if (giphySelectionView.getVisibility() == View.VISIBLE) {
                                addMediaButton.setVisibility(View.VISIBLE);
                                giphySelectionView.setVisibility(View.GONE);
                            } else {
                                finish();
                            }
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
        );
    }


    /**
     * Shows a preset channel, fetches channels when none is set or only the global placeholder is
     * (and it is not fixed), wires the buttons and restores edit state. The observers are
     * registered last.
     */
    private void initSetup() {
        try {
            if ((isEditMode && socialChannel != null && !socialChannel.isGlobal()) || isFromChannel) {
                updateChannelView();
            }
            if (socialChannel == null || (socialChannel != null && socialChannel.isGlobal() && !isFromChannel)) {

                viewModel.fetchChannels();
            }

            setClickListeners();

            restoreEditState();

            observeLoadingEvents();
            observeChannelLoading();
            observeDialogState();
            observeChannelError();
            observeStatus();
            observeChannelResult();
            observeFeedResult();
            observeUserList();
            observePreview();
        } catch (Exception e) {
            Utilities.Log(e);
        }

    }

    /**
     * Loads the edited feed into the form: media, GIF, original channel, schedule, text, media
     * preview, counter and tags. It does nothing for new posts.
     */
    public final void restoreEditState() throws Exception {
        try {
            if (isEditMode) {
                SocialFeedDataModel model = feedDataModel;
                if (model != null && model.getMediaList() != null) {
                    albumFiles.clear();
                    gifButton.setVisibility(View.GONE);
                    albumFiles = new ArrayList<>();
                    for (int i = 0; i < feedDataModel.getMediaList().size(); i++) {
                        try {
                            AlbumFile file = new AlbumFile();
                            MediaData media = feedDataModel.getMediaList().get(i);
                            // Videos become type 2 with their video URL and thumbnail. Images
                            // become type 1, but get an id and path only when their media type is
                            // 0.
                            if (media.isVideo()) {
                                file.setMediaType(2);
                                if (media.isVideo()) {
                                    file.setPath(media.getVideoUrl());
                                    file.setThumbnailPath(media.getThumbnailUrl());
                                    file.setMediaId(media.getMediaId());
                                }
                            } else {
                                file.setMediaType(1);
                                if (media.getType() == 0) {
                                    file.setMediaId(media.getMediaId());
                                    file.setPath(media.getUrl());
                                }
                            }
                            // Positions start at 1.
                            file.setPosition(i + 1);
                            albumFiles.add(file);
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                }
                SocialFeedDataModel giphyModel = feedDataModel;
                if (giphyModel != null && giphyModel.getGiphy() != null && feedDataModel.getGiphy().getId() != null
                        && !feedDataModel.getGiphy().getId().equalsIgnoreCase("")) {
                    applyGiphyMedia(feedDataModel.getGiphy().getId(), feedDataModel.getGiphy().getUrl(), feedDataModel.getGiphy().getAspectRatio());
                }
                if (feedDataModel.getSocialChannel() != null) {
                    originalChannelId = feedDataModel.getSocialChannel().getId();
                    isChannelUnset = feedDataModel.getSocialChannel().isGlobal();
                } else {
                    isChannelUnset = true;
                }
                // The schedule button is hidden for edits unless the post is still scheduled.
                timerButton.setVisibility(View.GONE);
                postButton.setText(getString(R.string.update_capital));
                SocialFeedDataModel scheduleModel = feedDataModel;
                if (scheduleModel != null && scheduleModel.getScheduledDate() != null && !feedDataModel.getScheduledDate().equalsIgnoreCase("")) {
                    // status 5 marks a scheduled post
                    if (feedDataModel.getStatus() == 5) {
                        String date = DateUtils.convert("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "EEE, MMM dd", feedDataModel.getScheduledDate());
                        String time = DateUtils.convert("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a", feedDataModel.getScheduledDate());
                        String text = getString(R.string.posting_on) + date + getString(R.string.at) + time + ".";
                        postedOnText.setText(text);
                        // Stores the schedule in the "yyyy-MM-dd HH:mm:ss" form, which
                        // buildPostRequest sends back as rescheduled.
                        scheduleDate = DateUtils.convert("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd HH:mm:ss", feedDataModel.getScheduledDate());
                        timerButton.setVisibility(View.VISIBLE);
                        timerButton.setImageDrawable(getBaseContext().getResources().getDrawable(R.drawable.ic_edit));
                        schedulingLayout.setVisibility(View.VISIBLE);
                        postButton.setText(getString(R.string.btn_schedule));
                    }
                }
                postEditText.setRawText(feedDataModel);
                // Puts the cursor after the restored text.
                postEditText.setSelection(postEditText.getText().length());
                refreshMediaView();
                updateCharCount(postEditText.getText().toString());
                loadFeedUsers();
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Loads shared media, then runs initSetup. Missing share data breaks out of the labeled block
     * and goes straight to setup. A missing permission shows the alert and returns without setup,
     * as does any exception.
     */
    public final void handleShareIntent() {
        ShareIntentData data;
        handler:
        try {
            Intent headerIntent = getIntent();
            data = headerIntent.getParcelableExtra("extra_param_result_key");
            if (data == null) {
                break handler;
            }

            String action = data.getAction();
            String type = data.getType();
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                try {
                    if (!PermissionChecks.hasReadPermission(this) || !PermissionChecks.hasWritePermission(this)) {
                        showChannelPermissionError();
                        return;
                    }
                    // Images and other types go through the same loader.
                    if (type.startsWith("image/")) {
                        loadSharedImages(data);

                    } else {
                        loadSharedImages(data);

                    }
                } catch (Exception e) {
                    logException(e);
                    return;
                }

            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                try {

                    if (!PermissionChecks.hasReadPermission(this) || !PermissionChecks.hasWritePermission(this)) {
                        showChannelPermissionError();
                        return;
                    }

                    if (type.startsWith("image/")) {
                        loadSharedMedia(data);
                    } else {
                        loadSharedMedia(data);
                    }
                } catch (Exception e) {
                    logException(e);
                    return;
                }

            }

        } catch (Exception e) {
            logException(e);
            return;
        }
        try {
            initSetup();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Loads one shared file, taken from the first URI. The preview is set here only if the list is
     * already filled when pickSharedFile returns; otherwise onSuccess shows it through
     * updateMediaData.
     */
    public void loadSharedImages(ShareIntentData data) {
        try {
            final String action = data.getAction();
            final String type = data.getType();

            // Only Resources.NotFoundException is caught here; other exceptions reach
            // handleShareIntent's catch.
            Uri imageUri = data.getUris().get(0);
            mediaDataList.clear();
            if (imageUri != null) {
                MediaPicker.pickSharedFile(this, data, new MediaPicker.PickResultCallback() {

                    @Override
                    public void onError(String error) {

                        try {
                            Toast.makeText(
                                    PostFeedActivityNew.this,
                                    getResources()
                                            .getString(R.string.unable_to_share),
                                    Toast.LENGTH_SHORT
                            ).show();

                        } catch (Resources.NotFoundException e) {
                            logException(e);
                        }

                    }

                    @Override
                    public void onSuccess(MediaPicker.MediaType type, ArrayList files) {
                        try {
                            albumFiles.clear();
                            albumFiles.addAll(files);
                            updateMediaData(albumFiles);
                        } catch (Exception e) {
                            logException(e);
                        }
                    }

                });

            } else {
                Toast.makeText(PostFeedActivityNew.this, getResources().getString(R.string.unable_to_share), Toast.LENGTH_SHORT).show();
            }
            if (mediaDataList != null && mediaDataList.size() > 0) {
                asymmetricView.setMediaList(mediaDataList, this);
            }
        } catch (Resources.NotFoundException e) {
            logException(e);
        }
    }


    /**
     * Loads several shared files. Over the configured maximum count, it shows a toast and closes
     * the screen.
     */
    public void loadSharedMedia(ShareIntentData data) {
        try {
            ArrayList<Uri> imageUris = data.getUris();
            mediaDataList.clear();
            if (imageUris == null) return;
            if (imageUris.size() > NewPreferenceHelper.getConfig(this).getUploadLimits().getMaxMediaCount()) {
                Toast.makeText(this, getResources().getString(R.string.media_item_limit, NewPreferenceHelper.getConfig(this).getUploadLimits().getMaxMediaCount()), Toast.LENGTH_SHORT).show();
                finish();
                return;

            } else {
                MediaPicker.pickSharedFiles(this, data, new MediaPicker.PickResultCallback() {

                    @Override
                    public void onError(String error) {

                        Toast.makeText(PostFeedActivityNew.this, getResources().getString(R.string.unable_to_share), Toast.LENGTH_SHORT).show();


                    }

                    @Override
                    public void onSuccess(MediaPicker.MediaType type, ArrayList files) {
                        try {
                            albumFiles.clear();
                            albumFiles.addAll(files);
                            updateMediaData(albumFiles);
                        } catch (Exception e) {
                            logException(e);
                        }
                    }

                });

            }
            if (mediaDataList == null) return;
            if (mediaDataList.size() <= 0) return;
            try {
                asymmetricView.setMediaList(mediaDataList, this);
            } catch (Exception e) {
                logException(e);
            }
        } catch (Resources.NotFoundException e) {
            logException(e);
        }
    }

    /**
     * Opens a new post with a preset channel; a channel with id -1 is treated as no channel.
     */
    public static void startFromChannel(Fragment fragment, int requestCode, SocialChannelModel channel, boolean isFromChannel, ActivityResultLauncher<Intent> launcher) {
        if (fragment != null && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), PostFeedActivityNew.class);
            intent.putExtra("extra_social_channel", channel);
            intent.putExtra("extra_is_from_channel", isFromChannel);
            intent.putExtra("activity_result_request_code", requestCode);
            launcher.launch(intent);
        }
    }

    /**
     * Without a request code the screen starts with startActivity, so no result comes back. The
     * title extra key equals Intent.EXTRA_TITLE, which updateTitle reads. Nothing happens when the
     * fragment or its getActivity() is null.
     */
    public static void start(Fragment fragment, String title, Integer requestCode, ActivityResultLauncher<Intent> launcher) {
        if (fragment != null && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), PostFeedActivityNew.class);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("android.intent.extra.TITLE", title);
            }
            if (requestCode != null) {
                intent.putExtra("activity_result_request_code", requestCode);
                launcher.launch(intent);
            } else {
                fragment.startActivity(intent);
            }
        }
    }

    /**
     * A non-null channel marks the post as from-channel, so initSetup shows it without fetching
     * the list.
     */
    public static void startForEdit(Fragment fragment, int requestCode, SocialFeedDataModel feed, int position, SocialChannelModel channel,
                                    boolean isEdit, ActivityResultLauncher<Intent> launcher) {
        if (fragment != null && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), PostFeedActivityNew.class).putExtra("extra_feed_data", feed)
                    .putExtra("extra_feed_id", feed.getId()).putExtra("extra_is_for_edit_feed", isEdit)
                    .putExtra("extra_feed_position", position).putExtra("extra_social_channel", channel);
            if (channel != null) {
                intent.putExtra("extra_is_from_channel", true);
            }
            intent.putExtra("activity_result_request_code", requestCode);
            launcher.launch(intent);
        }
    }

    /**
     * The delayed link-preview fetch. It records lastPreviewUrl only when it actually runs, so a
     * cancelled task does not block a later fetch of the same URL.
     */
    public class PreviewFetchTask implements Runnable {
        public String url;

        public PreviewFetchTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            Utilities.e("Url", url + "    Inside run");
            lastPreviewUrl = url;
            viewModel.fetchUrlPreview(url);
        }
    }


    /**
     * Sets the flag before building the JSON, then shows the preview and stores its JSON for the
     * request.
     */
    public final void applyUrlPreview(com.cybenex.socialfeed.newmodels.UrlPreview preview) {
        try {
            hasUrlPreview = true;
            urlPreview.setData(preview);
            previewJson = previewToJson(preview);
        } catch (Exception e) {
            logException(e);
        }
    }


    /**
     * Shows the remaining-character count for the 5000 limit, or a red error once the text is over
     * it. Empty text hides the counter. Examples: 4999 characters gives "1" with the singular
     * word, 5000 gives "0" singular, 4998 gives "2" plural, and 5001 gives the error.
     */
    private void updateCharCount(String editText) throws Exception {
        try {
            int maxCharLimit = 5000;

            int charCount = editText.length();
            if (charCount >= 1) {
                lengthText.setVisibility(View.VISIBLE);
            } else {
                lengthText.setVisibility(View.GONE);

            }

            if (charCount <= maxCharLimit) {

                int charRemaining = maxCharLimit - charCount;
                String text = charRemaining + (charRemaining == 1 || charRemaining == 0 ? getString(R.string.character) : getString(R.string.characters)) + getString(R.string.remaining);
                lengthText.setText(text);
                lengthText.setTextColor(defaultTextColors);
            } else if (charCount > maxCharLimit) {

                String text = getString(R.string.error_length, getString(R.string.text), maxCharLimit);
                lengthText.setText(text);
                lengthText.setTextColor(getResources().getColor(R.color.red));

            }
        } catch (Exception e) {
            logException(e);
        }
    }
}
