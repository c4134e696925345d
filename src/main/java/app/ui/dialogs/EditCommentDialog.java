/*
 * Edits an existing comment or reply inside a bottom sheet. onCreate reads from the arguments
 * which item is being edited, and initViews loads its text, mentions, GIF and media into the rich
 * editor view. Pressing Update either submits at once or first requests presigned upload URLs for
 * local files and waits for the upload dialog to call onMediaUploaded. Results come back through
 * CommentViewModel LiveData for the edited comment or reply, the loading state, errors and user
 * suggestions; the dialog then dismisses itself and sends a local broadcast. selectedPhotos,
 * albumFiles, uploadTypes and gifMedia are shared by the picker, upload and submit paths, and
 * initViews relies on the fields that onCreate has already set.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import com.giphy.sdk.ui.views.GiphyDialogFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.CommentReplies;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.hechat.views.GiphySelectionView;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.customview.views.RichEditorCommentReplyView;
import com.cybenex.socialfeed.models.GiphyMedia;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import com.cybenex.R;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import listeners.CommentActionCallback;
import app.comment.UploadProgressDialog;
import androidx.core.content.ContextCompat;
import styling.ButtonStyler;
import app.content.vm.CommentViewModel;
import app.content.vm.CommentViewModelFactory;
import com.giphy.sdk.ui.Giphy;
import app.media.gif.GifMediaInfo;
import picker.PickerFactory;
import clicks.ClickListener;
import app.mentions.data.PeopleSuggestionAdapter;
import app.mentions.suggestions.SuggestionsBuilder;
import app.mentions.ui.SuggestionsView;
import api.ApiClient;
import api.LoadingState;
import app.permissions.Permissions;
import listeners.PermissionRequester;
import listeners.TextWatcherListener;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import disposables.DisposableManager;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.PickMultipleVisualMedia;
import app.theme.ThemeColors;
import photos.MorePhotosAdapter;
import listeners.ClickListenerWrapper;
import media.UploadType;
import upload.UploadRequest;
import upload.UploadedMediaResponse;
import utils.MediaUtils;
import utils.AppUtils;

/**
 * Bottom sheet dialog used for editing existing comments and replies.
 */
public class EditCommentDialog extends BottomSheetDialogFragment
        implements View.OnClickListener,
        MorePhotosAdapter.MorePhotosListener,
        MediaUploadItemView.UploadListener,
        TextWatcherListener,
        ClickListener, GiphyDialogFragment.GifSelectionListener,
        CommentActionCallback {

    /**
     * Composite editor that holds the comment field, the photo strip, the GIF views, the admin
     * switch and the Cancel and Update buttons; most UI work goes through its getters.
     */
    public RichEditorCommentReplyView editorView;
    public View rootView;
    public ProgressBar progressBar;
    /**
     * Mention suggestions list inside the editor; its scroll listener pages further user search
     * results.
     */
    public ListView suggestionsList;
    /**
     * Suggestion people gathered across pages; onPeopleLoaded clears it only when pageIndex is 0.
     */
    public List<Person> people;
    public SuggestionsView mentionReceiver;
    /**
     * Registered in onCreate and launched by launchMediaPicker; picked URIs arrive in
     * onFilesPicked.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> pickerLauncher;
    /**
     * Last mention token handed to searchPeople; the scroll pager reuses its text to fetch later
     * pages.
     */
    public QueryToken currentQuery;
    public PeopleSuggestionAdapter peopleDatabase;
    /**
     * Zero-based page of the current user search; searchPeople resets it and the scroll listener
     * increments it.
     */
    public int pageIndex = 0;
    /**
     * Armed when the user starts dragging the suggestions list and disarmed after one page
     * request, so one drag asks for at most one more page.
     */
    public boolean canLoadMore;
    public LinearLayoutManager photoLayoutManager;
    public MorePhotosAdapter photoAdapter;
    /**
     * Receiver of picked files; it starts as this dialog and launchMediaPicker replaces it with
     * its listener argument.
     */
    public TextWatcherListener photoCallback = this;
    /**
     * Hex color strings filled by loadToolbarColors and parsed with Color.parseColor when the
     * album screen is themed.
     */
    public String statusBarColor = "", toolbarColor = "", titleColor = "";
    public CommentViewModel viewModel;
    /**
     * Starts as the edited item's existing remote media and is narrowed after each album pick;
     * onMediaUploaded sends the media ids of entries that have an http path and an id above 0.
     */
    public ArrayList<AlbumFile> albumFiles = new ArrayList<>();
    public GiphySelectionView giphySelectionView;
    public Bundle arguments;
    /**
     * Argument "navigated_from"; only "parent_comment" (case-insensitive) selects top-level
     * comment mode.
     */
    public String navigatedFrom;
    public int contentId;
    public Comment parentComment;
    public CommentReplies childComment;
    /**
     * Chooses everywhere between the comment path (editComment, onCommentUpdated) and the reply
     * path (editReply, onReplyUpdated).
     */
    public boolean isParentComment;
    /**
     * Attached GIF. It is taken from the edited item only when its URL is non-empty, replaced by
     * onGifSelected and nulled by clearGif; when null, submitComment sends no GIF.
     */
    public GiphyMedia gifMedia;
    /**
     * Upload progress dialog created by showMediaSheet and dismissed at the start of
     * onMediaUploaded.
     */
    public UploadProgressDialog mediaSheet;
    /**
     * Pending upload batches. uploadPendingMedia clears it and adds one entry, so the upload code
     * reads only index 0.
     */
    public ArrayList<UploadMediaType> uploadTypes = new ArrayList<>();
    public ColorStateList countTextColors;
    /**
     * Assigned in initViews; both broadcast methods send through it, so the broadcasts stay inside
     * the app process.
     */
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Final media id list rebuilt on every onMediaUploaded call: kept remote ids first, then newly
     * uploaded ids.
     */
    public ArrayList<Integer> mediaIds = new ArrayList<>();

    /**
     * The no-argument constructor routes storage permission requests to this fragment's own
     * requestPermissions through a method reference.
     */
    public EditCommentDialog() {
        commentListener = this::requestPermissions;
    }

    /**
     * Taken from parentComment in both modes; the comment and reply edit requests both need it.
     */
    public int mainCommentId;
    /**
     * Set only in reply mode from the child comment's reply id.
     */
    public int childCommentId;
    /**
     * Argument "child_comment_index", default 0; broadcastReplyEdited uses it to decide which slot
     * of parentComment's replies to overwrite.
     */
    public int childCommentIndex = 0;
    /**
     * Handles the storage permission request in launchMediaPicker on older API levels.
     */
    public PermissionRequester commentListener;
    /**
     * Becomes true on any text change after the watcher is attached in initViews, even if the text
     * is later restored; Cancel then broadcasts parentComment.
     */
    public boolean hasChanges = false;
    /**
     * Existing media of the edited item, converted to AlbumFile entries by showExistingMedia.
     */
    public ArrayList<MediaData> mediaDataList = new ArrayList<>();
    /**
     * What the photo strip shows. An entry counts as local when its path does not contain "http"
     * and as already uploaded otherwise.
     */
    public ArrayList<AlbumFile> selectedPhotos = new ArrayList<>();

    /**
     * Lets the host supply the permission handler; newInstanceWithListener uses this constructor.
     */
    public EditCommentDialog(PermissionRequester listener) {
        commentListener = listener;
    }
    /**
     * Returns a new instance of EditCommentDialog
     * @param arguments bundle arguments containing data.
     * @return returns an instance of EditCommentDialog
     */
    public static EditCommentDialog newInstance(Bundle arguments)  {
        // onCreate expects "navigated_from", "content_id" and "parent_comment" in the bundle, plus
        // "child_comment" and optionally "child_comment_index" in reply mode.
        EditCommentDialog fragment = new EditCommentDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Same as newInstance but with a host-supplied PermissionRequester.
     */
    public static EditCommentDialog newInstanceWithListener(Bundle arguments, PermissionRequester listener)  {
        EditCommentDialog fragment = new EditCommentDialog(listener);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Registers the media picker and reads the comment data from the arguments
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created; onCreateDialog applies it again.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        // Activity result launchers must be registered before the fragment is started, so
        // registration happens here and not on the camera click.
        registerPicker();
        loadToolbarColors();
        // The bundle must come from newInstance or newInstanceWithListener; the reads below assume
        // it is not null.
        arguments = getArguments();
        navigatedFrom = arguments.getString("navigated_from");
        contentId = arguments.getInt("content_id");
        // If the value is missing or anything other than "parent_comment", the dialog is in reply
        // mode, which requires "child_comment"; for example, "child" reads child_comment and its
        // reply id.
        if (!TextUtils.isEmpty(navigatedFrom)&& navigatedFrom.equalsIgnoreCase("parent_comment")){
            parentComment = arguments.getParcelable("parent_comment");
            isParentComment = true;
        }else {
            parentComment = arguments.getParcelable("parent_comment");
            childComment = arguments.getParcelable("child_comment");
            childCommentIndex = arguments.getInt("child_comment_index", 0);
            isParentComment = false;
            childCommentId = childComment.getReplyId();
        }
        // Both modes need the parent's id, so parent_comment must be present whichever branch ran.
        mainCommentId = parentComment.getCommentId();

    }

    /**
     * No-op hook called by doOnSubscribe in uploadMedia.
     */
    public static void onRequestSubscribe(Disposable d) throws Exception {
    }


    private void onLoadingState(LoadingState loadingState) {
        // Wraps handleLoadingState so an exception inside the LiveData observer is logged instead
        // of thrown.
        try{
            handleLoadingState(loadingState);
        }catch (Exception e){Utilities.Log(e);}
    }

    /**
     * Inflates the dialog layout
     * @param inflater is layout inflater
     * @param container is view container
     * @param savedInstanceState is saved bundle
     * @return root view
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Configures the GIF SDK with this context before inflating the layout, which contains a
        // GIF selection view.
        Giphy.INSTANCE.configure(getContext(), "YOUR_GIPHY_API_KEY", false);
        // Not attached to the container here; the dialog fragment attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.dialog_edit_comment, container, false);
        // Expands the sheet once the dialog is on screen, so the whole editor shows instead of the
        // collapsed peek height.
        getDialog().setOnShowListener(dialog ->
                expandBottomSheet(dialog)
        );
        try {
            // A failure while wiring the views is logged, and the inflated root view is still
            // returned.
            initViews();
        }
        catch (Exception e){ Utilities.Log(e);}

        return rootView;
    }

    /**
     * Called when dialog is dismissed
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only delegates to the superclass; the broadcasts are sent before dismiss by the update
        // and cancel paths.
        super.onDismiss(dialog);
    }

    /**
     * Expands the bottom sheet once the dialog is shown
     * @param dialog is the current dialog
     */
    public static void expandBottomSheet(DialogInterface dialog) {
        // design_bottom_sheet is the Material container view inside a BottomSheetDialog; the cast
        // holds because the superclass onCreateDialog creates that dialog type.
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState (BottomSheetBehavior.STATE_EXPANDED);
        // Asks the coordinator's parent to lay out again so the expanded height takes effect right
        // away.
        coordinatorLayout.getParent().requestLayout();
    }

    private void initViews() throws Exception {

        // Back press and outside taps do not close the sheet; it closes only through Cancel or
        // after a successful edit.
        setCancelable(false);

        Giphy.INSTANCE.configure(getContext(), "YOUR_GIPHY_API_KEY", false);
        editorView = rootView.findViewById(R.id.editor);
        giphySelectionView = rootView.findViewById(R.id.giphySelectionView);
        // The built-in send button is hidden because this dialog submits through its Update
        // button.
        editorView.setmShowSendButton(false);
        editorView.setNestedScrollingEnabled(true);
        progressBar = editorView.findViewById(R.id.commentPb);
        suggestionsList = editorView.findViewById(R.id.suggestions_list);
        // ViewModel scoped to this fragment; its LiveData carries the edit results, loading state,
        // errors and user suggestions observed below.
        viewModel = new ViewModelProvider(this,new CommentViewModelFactory(getActivity()
                .getApplication(), getActivity()))
                .get(CommentViewModel.class);
        people = new ArrayList<>();
        // peopleDatabase is set only by onPeopleLoaded, so this restores earlier suggestions when
        // the view is rebuilt on the same fragment; on first creation it is null.
        if (peopleDatabase != null) editorView.onReceiveSuggestionsResult(peopleDatabase,
                "people-database");
        // The editor calls onQueryReceived on this dialog whenever the user types a mention token.
        editorView.setQueryTokenReceiver(this);
        editorView.setSuggestionsListBuilder(new SuggestionsBuilder());
        mentionReceiver = editorView;
        // Pages user search results: when the last row becomes visible after a user drag, the next
        // page for the same token is requested.
        suggestionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (canLoadMore && viewModel.hasMoreUsers()) {
                    // The last row is visible when first + visible equals total; for example,
                    // first 10 and visible 5 with total 15 requests the next page.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        pageIndex = pageIndex + 1;
                        // substring(1) drops the token's first character (the trigger), so "@ann"
                        // searches "ann" on page pageIndex.
                        viewModel.searchUsers(currentQuery.getTokenString().substring(1,
                                currentQuery.getTokenString().length()), pageIndex);
                        // Stops further requests while the same scroll keeps reporting the bottom;
                        // only a new drag re-arms paging.
                        canLoadMore = false;
                    }
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a user touch-drag arms paging, so the first layout of a short list, which
                // also shows its last row, does not load a page by itself.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    canLoadMore = true;
                }
            }
        });
        // The observers need the ViewModel created above and are tied to the view lifecycle, so
        // they stop when the view is destroyed.
        observeUserSuggestions();
        observeComments();
        observeErrors();
        observeReplies();
        // Both broadcast methods send through this manager, so initViews must have run before any
        // edit result arrives.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (isParentComment){
            // A GIF object whose URL is null or empty is ignored, so such an item opens with no
            // GIF attached.
            if(parentComment.getGiphyMedia() != null && parentComment.getGiphyMedia().getGifUrl()!=null && !parentComment.getGiphyMedia().getGifUrl().equals("")) {
                gifMedia = parentComment.getGiphyMedia();
                }
            mediaDataList = parentComment.getMediaList();
        }else {
            if(childComment.getGiphyMedia() != null && childComment.getGiphyMedia().getGifUrl()!=null && !childComment.getGiphyMedia().getGifUrl().equals("")) {
                gifMedia = childComment.getGiphyMedia();
                }
            mediaDataList =  childComment.getMediaList();
        }

        // The bottom row holds the GIF, camera, Cancel and Update controls; the send icon and its
        // frame stay hidden.
        editorView.getLlBottomButtons().setVisibility(View.VISIBLE);
        editorView.getIvSend().setVisibility(View.GONE);
        editorView.getIvSendFrame().setVisibility(View.GONE);

        // Horizontal strip for the photos; showExistingMedia and displayPhotos set its adapter.
        photoLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        editorView.getRvMorePhotos().setLayoutManager(photoLayoutManager);
        // GIF and camera buttons open their pickers; the delete button clears the attached GIF.
        editorView.getIvGif().setOnClickListener(this::openGifPicker);
        editorView.getIvDeleteGph().setOnClickListener(this::clearGif);

        UserData userData = NewPreferenceHelper.getUserData(getActivity());
        // The admin switch row is shown only to admins, but its checked state is still set from
        // the item below and read by submitComment.
        if (userData!=null&&userData.isAdmin()){
            editorView.getRel_comment_as_admin().setVisibility(View.VISIBLE);
        }else {
            editorView.getRel_comment_as_admin().setVisibility(View.GONE);
        }


        // The text is loaded before the TextWatcher is added further down, so filling in the
        // existing text does not set hasChanges or change the Update button.
        if (isParentComment) editorView.getEtComment().setTextWithMentions(parentComment.getCommentText(),
                parentComment.getMentionedUsers());
        else editorView.getEtComment().setTextWithMentions(childComment.getCommentText(),
                childComment.getMentionedUsers());

        try {
            editorView.getEtComment().setMinLines(5);
            editorView.getEtComment().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            editorView.getEtComment().setGravity(2);
            editorView.getEtComment().setBackground(getActivity().getDrawable(R.drawable.bg_darkgray_border));
            // Puts the cursor after the existing text so the user can keep typing at its end.
            editorView.getEtComment().setSelection(editorView.getEtComment().length());
            editorView.getEtComment().requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Implicit request to open the soft keyboard on the focused comment field.
            imm.showSoftInput(editorView.getEtComment(), InputMethodManager.SHOW_IMPLICIT);
        }catch (Exception e){Utilities.Log(e);}

        // Needs mediaDataList and gifMedia, which are assigned above from the edited item.
        showExistingMedia();
        if (isParentComment){
            // Keeps the item's posted-as-admin flag, so an edit resends the same value unless an
            // admin changes it.
            editorView.getSwitch_admin().setChecked(parentComment.isPostedAsAdmin());
        }else {
            editorView.getSwitch_admin().setChecked(childComment.isPostedAsAdmin());
        }

        // Camera opens the system media picker; Cancel and Update go to the handlers below.
        editorView.getIvCamera().setOnClickListener(new ClickListenerWrapper(this::onCameraClicked));
        editorView.getTvCancelComment().setOnClickListener(this::onCancelClicked);
        editorView.getTvUpdateComment().setOnClickListener(this::onUpdateClicked);
        // Keeps Update in step with the text: 1 to 1000 characters enables it, more than 1000
        // disables it, and empty text disables it only when there are no photos and no GIF.
        editorView.getEtComment().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Set on every change, including edits that later restore the original text.
                hasChanges = true;
                // For example, 1001 characters greys out and disables Update, and deleting one
                // character enables it again.
                if (s.length() > 0) {
                    if (s.length() <= 1000) {
                        editorView.getTvUpdateComment().setTextColor(ContextCompat.getColor
                                (getContext(),
                                        R.color.title_color));
                        editorView.getTvUpdateComment().setEnabled(true);
                    }
                    else if (s.length() > 1000){
                        editorView.getTvUpdateComment().setTextColor(ContextCompat.getColor
                                (getContext(),
                                        R.color.color_switch_disabled));
                        editorView.getTvUpdateComment().setEnabled(false);
                    }
                }else {
                    // showExistingMedia installs an adapter, so normally the item-count branch
                    // applies; empty text with 2 photos leaves the button as it was.
                    if (editorView.getRvMorePhotos().getAdapter() == null) {
                        if (!editorView.getGphSelectedMediaView().isItemAvailable()) {
                            editorView.getTvUpdateComment().setEnabled(false);
                            editorView.getTvUpdateComment().setTextColor(getContext().getResources()
                                    .getColor(
                                            R.color.color_switch_disabled));
                        }
                    } else if (editorView.getRvMorePhotos().getAdapter().getItemCount() <= 0 &&
                            !editorView.getGphSelectedMediaView().isItemAvailable()) {
                        editorView.getTvUpdateComment().setEnabled(false);
                        editorView.getTvUpdateComment().setTextColor(getContext().getResources()
                                .getColor(
                                        R.color.color_switch_disabled));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editorView.setOnTouchListener(new View.OnTouchListener() { // Lets the editor handle its own scrolling
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                if (v.getId() == R.id.editor) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false lets the editor handle the touch as usual after the parent has
                // been told not to intercept.
                return false;
            }
        });
        // Sets the initial button state: disabled only when the text is blank and no photo or GIF
        // is attached.
        updateSubmitButton(false);
    }

    /**
     * Observes the response of the comment edit API
     */
    private void observeComments() {
        // observeComments and observeReplies both register this observer, so each state reaches
        // handleLoadingState twice; showing or hiding the bar twice has the same effect.
        observeLoadingState();
        viewModel.getEditedComment().observe(getViewLifecycleOwner(), this::onCommentUpdated);
    }

    private void observeReplies() {
        observeLoadingState();
        viewModel.getEditedReply().observe(getViewLifecycleOwner(), this::onReplyUpdated);
    }

    /**
     * Observes the loading state of the view model
     */
    private void observeLoadingState() {
        // LOADING shows the editor's progress bar and LOADING_COMPLETED hides it.
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), this::onLoadingState);
    }

    /**
     * Observes the request errors
     */
    private void observeErrors() {
        // Every error value reaches showError, which shows one generic toast.
        viewModel.getErrors().observe(getViewLifecycleOwner(), this::showError);
    }

    /**
     * Observes the user suggestions made against "@"
     * trigger
     */
    private void observeUserSuggestions() {
        // Each page of user search results goes to onPeopleLoaded.
        viewModel.getUserSuggestions().observe(getViewLifecycleOwner(), this::onPeopleLoaded);
    }


    private boolean hasLocalPhotos() {
        for (int i = 0; i < selectedPhotos.size(); i++){
            if (!selectedPhotos.get(i).getPath().contains("http")){
               return true;
            }
        }
       return false;
    }

    /**
     * Start uploading files
     */
    private void uploadPendingMedia() throws Exception {
        // Clears earlier batches so the batch added below is at index 0, the only index
        // uploadMedia and applyUploadResult read.
        if (uploadTypes != null) {
            uploadTypes.clear();
        }

        // One batch of the comment upload type holds every local path.
        UploadMediaType uploadTypePost = new UploadMediaType(UploadType.CONTENTCOMMENT,
                getString(R.string.media));

        ArrayList<String> localConvertedUri = new ArrayList<>();

        if (selectedPhotos != null) {
            // Remote entries are skipped; their ids are added later from albumFiles in
            // onMediaUploaded.
            for (int p = 0; p < selectedPhotos.size(); p++) {
                if (!selectedPhotos.get(p).getPath().contains("http")) {
                    localConvertedUri.add(selectedPhotos.get(p).getPath());
                }
            }
        }

        // Nothing is uploaded or submitted when no local path was found; onUpdateClicked calls
        // this only after hasLocalPhotos returned true.
        if (uploadTypes != null) {
            if (!localConvertedUri.isEmpty()) {
                try {
                    uploadTypePost.setFilePaths(localConvertedUri);
                    uploadTypes.add(uploadTypePost);
                    if (uploadTypes != null) {
                        try {
                            // Always index 0, the single batch added above.
                            uploadMedia(0, UploadType.CONTENTCOMMENT.getValue());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Utilities.Log(e);
                }
            }
        }
    }

    /**
     * Upload media
     * @param position index of the upload type in the list
     * @param type type of uploaded object
     */
    public void uploadMedia(int position, String type) throws Exception {
        // Despite the name, each entry is the last path segment, for example "/sdcard/DCIM/a.jpg"
        // gives "a.jpg".
        String[] fileTypes = new String[uploadTypes.get(position).getFilePaths().size()];
        for (int p = 0; p < uploadTypes.get(position).getFilePaths().size(); p++) {
            List<String> temp = Arrays.asList(uploadTypes.get(position).getFilePaths().get(p).split("/"));
            // A path made only of slashes splits to an empty array, which leaves that entry null.
            if (temp.size() > 0) {
                fileTypes[p] = temp.get(temp.size() - 1);
            }
        }
        UploadRequest request = new UploadRequest();
        request.setType(type);
        // The request carries the upload type value twice: as type and as the batch's category.
        request.setCategory(uploadTypes.get(position).getUploadType().getValue());
        request.setFileNames(Arrays.asList(fileTypes));
        // The request runs on the io scheduler and results arrive on the main thread, where the
        // views and uploadTypes are touched.
        ApiClient.getInstance()
                .generatePreSignedMediaURL(request)
                .doOnSubscribe(disposable -> onRequestSubscribe(disposable))
                .doOnComplete(() -> onRequestFinally())
                .onErrorReturn(throwable -> onUploadError(throwable))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<List<UploadedMediaResponse>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is tracked in DisposableManager.
                        DisposableManager.add(d);

                    }

                    @Override
                    public void onNext(BaseModel<List<UploadedMediaResponse>> model) {

                        if (model != null) {

                            if (model.getData() != null) {
                                try {
                                    // Media names and ids are written into uploadTypes before the
                                    // progress dialog is created with that list, and the dialog is
                                    // given this dialog as its listener for onMediaUploaded.
                                    applyUploadResult(model.getData());
                                    showMediaSheet();
                                }
                                catch (Exception w) {
                                    w.printStackTrace();
                                }
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // The stack trace is printed and the user sees the generic error toast.
                        e.printStackTrace();
                        showError(e);
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }

    public static BaseModel onUploadError(Throwable throwable) throws Exception {
        // Value that onErrorReturn emits in place of an error.
        return null;
    }

    /**
     * No-op hook run by doOnComplete.
     */
    public static void onRequestFinally() throws Exception {

    }

    @Override
    public void onMediaUploaded(UploadType type, List<UploadedMedia> items) {
        // The progress dialog is closed before the final id list is built and the edit is sent.
        mediaSheet.dismiss();
        mediaIds.clear();
        // Only remote entries with a media id above 0 count; for example, kept ids 11 and 12 plus
        // uploaded id 31 give [11, 12, 31].
        if (albumFiles!=null) {
            for (int a = 0; a < albumFiles.size(); a++) {
                if (albumFiles.get(a).getPath().startsWith("http")) {
                    if (albumFiles.get(a).getMediaId() > 0) {
                        mediaIds.add((int) albumFiles.get(a).getMediaId());
                    }
                }
            }
        }
        // Newly uploaded ids follow the kept remote ids, in batch order.
        for (int p = 0; p < uploadTypes.size(); p++) {
            for (int h = 0; h < uploadTypes.get(p).getMediaIds().size(); h++) {
                mediaIds.add(uploadTypes.get(p).getMediaIds().get(h));
            }
        }
        // The edit request goes out only after the upload ids are known.
        submitComment(mediaIds);
    }

    private void submitComment(ArrayList<Integer> mediaIds) {
        // Builds the edit request from the editor's current state; the same body is used for a
        // comment edit and for a reply edit.
        CommentRequest requestBody = new CommentRequest();
        requestBody.setPostAsAdmin(editorView.getSwitch_admin().isChecked());
        // With no GIF the field is not set at all, which is how clearGif's removal reaches the
        // request.
        if (gifMedia != null) {
            requestBody.setGiphyMedia(gifMedia);
        }
        // Whitespace-only text is sent as null, so a media-only edit carries no text.
        if (editorView.getEtComment().getRawText().trim().equalsIgnoreCase("")) {
            requestBody.setText(null);
        }
        else requestBody.setText(editorView.getEtComment().getRawText().trim());

        // A null or empty list leaves the media ids unset.
        if(mediaIds!=null&&mediaIds.size()>0){
            requestBody.setMediaIds(mediaIds);
        }
        if (editorView.getEtComment().getMentionedUsers() != null &&
                        !editorView.getEtComment().getMentionedUsers().isEmpty()) {
            // Mentions are keyed by user id, so a user mentioned twice is sent once (the later
            // entry wins), and every offset is reset to 0 on the editor's own objects.
            HashMap<Object, MentionedUser> usersList = new HashMap<>();
            for (MentionedUser user :
                    editorView.getEtComment().getMentionedUsers()) {
                user.setOffset(0);
                usersList.put(user.getUserId(), user);
            }
            requestBody.setMentionedUsers(new ArrayList<>(usersList.values()));
        }
        // Top-level edits use content id and comment id; reply edits also pass the reply id. The
        // result returns through observeComments or observeReplies.
        if (isParentComment)viewModel.editComment(contentId,
                 mainCommentId,requestBody);
        else viewModel.editReply(contentId, mainCommentId,
                 childCommentId,requestBody);
    }



    private ArrayList<AlbumFile> toAlbumFiles(List<Uri> uris) {
        // Converts each picked URI into an AlbumFile through MediaUtils, keeping the picker's
        // order.
        ArrayList<AlbumFile> collection = new ArrayList<>();
        for (Uri uri : uris) collection.add(MediaUtils.toAlbumFile(getContext(), uri));
        return collection;
    }

    public ArrayList<AlbumFile> filterUploadedPhotos(ArrayList<AlbumFile> selected,
                                                      ArrayList<AlbumFile> uploaded) {
        ArrayList<AlbumFile> filtered = new ArrayList<>();

        // Collect the uploaded URLs in a HashSet for O(1) lookups
        HashSet<String> uploadedUrls = new HashSet<>();
        for (AlbumFile uploadedFile : uploaded) {
            if (uploadedFile.getPath().contains("http")) {
                uploadedUrls.add(uploadedFile.getPath());
            }
        }

        // Filter selected photos that are already uploaded
        for (AlbumFile selectedFile : selected) {
            // Paths are compared as exact strings, with no normalization.
            String normalizedPath = selectedFile.getPath();
            if (uploadedUrls.contains(normalizedPath)) {
                filtered.add(selectedFile);
            }
        }

        return filtered;
    }

    private void reindexPhotos() {
        // Gives positions starting at 1 in list order, the same numbering showExistingMedia uses.
        for (int i = 0; i < selectedPhotos.size(); i++){
            AlbumFile file = selectedPhotos.get(i);
            file.setPosition(i + 1);
            selectedPhotos.set(i, file);
        }
    }

    private void showExistingMedia() throws Exception{
        // Converts the edited item's media into AlbumFile entries for the strip and shows any
        // attached GIF.
        try {
            editorView.getIvGif().setVisibility(View.VISIBLE);
            // With existing media the strip is shown and the GIF button hidden; photos and a GIF
            // are not offered together.
            if (mediaDataList != null && mediaDataList.size() > 0) {

                editorView.getRvMorePhotos().setVisibility(View.VISIBLE);
                editorView.getIvGif().setVisibility(View.GONE);
                // selectedPhotos and albumFiles are rebuilt with the same AlbumFile objects, so
                // albumFiles starts as the full set of remote media.
                selectedPhotos.clear();
                selectedPhotos = new ArrayList<>();
                albumFiles = new ArrayList<>();
                for (int h = 0; h < mediaDataList.size(); h++) {
                    try {
                        AlbumFile albumFile = new AlbumFile();
                        // Video entries take the video and thumbnail URLs; image entries take
                        // their URL and ids only when getType() is 0.
                        if (mediaDataList.get(h).isVideo()) {
                            albumFile.setMediaType(2);
                            if (mediaDataList.get(h).isVideo()) {
                                albumFile.setPath(mediaDataList.get(h).getVideoUrl());
                                albumFile.setThumbnailPath(mediaDataList.get(h).getThumbnailUrl());
                                albumFile.setId(mediaDataList.get(h).getId());
                                // id and mediaId both get the server id; onMediaUploaded reads
                                // mediaId, while the remote-only submit in onUpdateClicked reads
                                // id.
                                albumFile.setMediaId(mediaDataList.get(h).getId());
                            }
                        } else {
                            albumFile.setMediaType(1);
                            if (mediaDataList.get(h).getType() == 0) {
                                albumFile.setId(mediaDataList.get(h).getId());
                                albumFile.setMediaId(mediaDataList.get(h).getId());
                                albumFile.setPath(mediaDataList.get(h).getUrl());
                            }
                        }
                        // One-based position in the item's media order.
                        albumFile.setPosition(h + 1);
                        selectedPhotos.add(albumFile);
                        albumFiles.add(albumFile);
                    }catch (Exception e){Utilities.Log(e);}

                }
            } else editorView.getRvMorePhotos().setVisibility(View.GONE);
            // An adapter is set even with no media, so the strip's adapter is non-null afterwards
            // with a count of 0.
            photoAdapter = new MorePhotosAdapter(this, selectedPhotos);
            editorView.getRvMorePhotos().setAdapter(photoAdapter);
            photoAdapter.notifyDataSetChanged();


            // An existing GIF hides the camera, keeping the GIF button visible, and binds the GIF
            // preview.
            if (gifMedia != null) {
                editorView.getIvGif().setVisibility(View.VISIBLE);
                editorView.getIvCamera().setVisibility(View.GONE);
                editorView.getRlGphSelected().setVisibility(View.VISIBLE);
                editorView.getGphSelectedMediaView().setVisibility(View.VISIBLE);
                editorView.getGphSelectedMediaView().bind(gifMedia,
                     "parent_comment",0,0, this,false);
            }

            // Fills the counter from the text loaded by initViews.
            updateCharCount(editorView.getEtComment().getText().toString());
        }
        catch (Exception e) {Utilities.Log(e);}
    }

    /**
     * Shows the character count and hides the send button over the limit
     * @param s current comment text
     */
    private void updateCharCount(String s) throws Exception {
        try {
            // Counter shows "n / 1000" for one or more characters and hides at zero; for example,
            // 1005 shows "1005 / 1000" in red with the send icon hidden. Here it is called only
            // from showExistingMedia.
            int length = s.length();
            if (length >= 1) {
                editorView.getTvCount().setVisibility(View.VISIBLE);
            } else {
                editorView.getTvCount().setVisibility(View.GONE);
            }
            if (length <= 1000) {
                countTextColors = editorView.getTvCount().getTextColors();
                editorView.getTvCount().setText(length + " / 1000");
                editorView.getTvCount().setTextColor(countTextColors);
            } else if (length > 1000) {
                editorView.getTvCount().setTextColor(getResources().getColor(R.color.red));
                editorView.getTvCount().setText(length + " / 1000");
                editorView.getIvSend().setVisibility(View.GONE);
                editorView.getIvSendFrame().setVisibility(View.GONE);
            }
        }
        catch (Exception e) {Utilities.Log(e);}
    }

    /**
     * Called when the media picker is cancelled
     * @param msg cancel message
     */
    public static void onPickerError(String msg) {

    }

    /**
     * Opens a gif picker
     * @param view is UI component
     */
    private void openGifPicker(View view) {
        // The keyboard is hidden first so the GIF sheet is not covered.
        AppUtils.hideKeyboard(getActivity());
        ThemeColors.INSTANCE.setBackgroundColor(Color.BLACK);
        GPHSettings gphSettings = new GPHSettings();
        // Offers stickers, GIFs, text, emoji and recents; the choice comes back through
        // onGifSelected.
        gphSettings.setMediaTypeConfig(new GPHContentType[]{GPHContentType.sticker,
                GPHContentType.gif, GPHContentType.text,
                GPHContentType.emoji, GPHContentType.recents});
        // The user confirms a choice before onGifSelected fires.
        gphSettings.setShowConfirmationScreen(true);
        GiphyDialogFragment gifsDialog = GiphyDialogFragment.Companion.newInstance(gphSettings);
        gifsDialog.setGifSelectionListener(this);
        // Shown through the activity's fragment manager, so it sits above this bottom sheet.
        gifsDialog.show(getActivity().getSupportFragmentManager(), "giphy_dialog");
    }
    /**
     * Clears the gif selected and hides the view
     * @param view gif view
     */
    private void clearGif(View view) {
        // Removing the GIF brings back the camera button and hides the GIF preview.
        editorView.getIvCamera().setVisibility(View.VISIBLE);
        // submitComment leaves the GIF unset from now on.
        gifMedia = null;
        editorView.getGphSelectedMediaView().setItemAvailble(false);
        editorView.getRlGphSelected().setVisibility(View.GONE);
        updateSubmitButton(false);
    }

    /**
     * Called when camera button is clicked
     * @param view is UI component
     */
    private void onCameraClicked(View view) {
        // Goes through openMediaPicker, which on older API levels may first request the storage
        // permission.
        openMediaPicker();
    }

    /**
     * Closes the dialog and broadcasts the comment if it was changed
     * @param view is UI component
     */
    private void onCancelClicked(View view) {
        try {
            // Cancel closes the sheet without a server call; if the text was touched,
            // broadcastCommentEdited sends the parentComment from the arguments with its own
            // replies and count.
            editorView.getEtComment().requestFocus(0);
            dismiss();
            if(hasChanges) {
                broadcastCommentEdited(parentComment);
            }

        }
        catch (Exception e) {Utilities.Log(e);}


    }

    /**
     * Called when the comment submit button is clicked
     * @param view is UI component
     */
    private void onUpdateClicked(View view)  {

        try{
            // Rejects an empty edit (blank text, no photos, no GIF) and text over 1000 characters
            // after trimming; for example, 1000 characters plus trailing spaces passes.
            if ((editorView.getEtComment().getText().toString().trim().length() == 0)
                    && selectedPhotos.size() == 0 && gifMedia==null) {
                Toast.makeText(getActivity(),
                        getString(R.string.enter_comment),
                        Toast.LENGTH_SHORT).show();
            }
            else if((editorView.getEtComment().getText().toString().trim().length() > 1000)){
                String txt =getString(R.string.error_length,  getString(R.string.comment), 1000);
                Toast.makeText(getActivity(),
                        txt,
                        Toast.LENGTH_SHORT).show();
            }
            else {
                // Three paths. Any local file means upload first, and the comment is submitted
                // from onMediaUploaded. No photos means submit with no media ids. Only remote
                // photos means their ids are sent directly, narrowed to int.
                if (selectedPhotos != null && selectedPhotos.size() > 0  && hasLocalPhotos()) {
                    // Upload first; the submit happens in onMediaUploaded.
                    uploadPendingMedia();
                }

                else if (selectedPhotos==null|| selectedPhotos.isEmpty()) {
                    // null makes submitComment leave the media ids unset.
                    submitComment(null);
                }
                else {
                    // Every photo is remote here, so their stored ids are sent without any upload.
                    ArrayList<Integer> ids = new ArrayList<>();
                    for (AlbumFile file: selectedPhotos) {
                        // The id is narrowed to int.
                        ids.add((int) file.getId());
                    }
                    submitComment(ids);
                }
            }
        }catch (Exception e){Utilities.Log(e);}
    }

    /**
     * No-op; each control is wired with its own method reference in initViews.
     */
    @Override
    public void onClick(View view) {
    }



    public final void onReplyUpdated(CommentReplies reply) {
        // Clears the editor and the photo state before broadcasting the server's reply.
        try{
            editorView.getEtComment().setText("");
            editorView.getEtComment().getMentionedUsers().clear();
            if(albumFiles!=null &&albumFiles.size()>0){
                albumFiles.clear();
            }
            if (selectedPhotos!=null &&selectedPhotos.size()>0){
                selectedPhotos.clear();
            }
            if (editorView.getRvMorePhotos()!=null ){
                editorView.getRvMorePhotos().setVisibility(View.GONE);
            }
            // Dismisses the sheet, updates the parent's reply list and broadcasts.
            broadcastReplyEdited(reply);
        }catch (Exception e){Utilities.Log(e);}
    }

    public final void broadcastReplyEdited(CommentReplies reply) throws Exception{
        // Closes the sheet before the broadcast is sent.
        editorView.getEtComment().requestFocus(0);
        dismiss();

        if(parentComment!=null) {
            // With index 0 and a non-empty list, slot 0 gets the edited reply. Otherwise slot 0 is
            // replaced only when its reply id matches the edited reply, and other slots stay as
            // they are.
            if (parentComment.getReplies() != null && parentComment.getReplies().size() > 0 && childCommentIndex == 0) {
                if (parentComment.getReplies()!=null&&parentComment.getReplies().size()>childCommentIndex) {
                    parentComment.getReplies().set(childCommentIndex, reply);
                    parentComment.setReplies(parentComment.getReplies());
                }
            }
            else {
                // Matching by reply id keeps a different reply at slot 0 unchanged.
                if(parentComment.getReplies()!=null&&parentComment.getReplies().size()>0) {

                    if (parentComment.getReplies().get(0).getReplyId() == reply.getReplyId()) {
                        parentComment.getReplies().set(0, reply);

                    }
                }
            }
        }
        // Receivers must use these exact action and extra names; parentComment goes out with its
        // reply list already updated in place.
        Intent intent = new Intent("action_comment_reply_edited");
        intent.putExtra("extra_main_comment", parentComment);
        intent.putExtra("extra_child_comment", reply);
        intent.putExtra("extra_content_id", contentId);
        intent.putExtra("child_comment_index", childCommentIndex);
        intent.putExtra("extra_main_comment_id", parentComment.getCommentId());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Called when the edited comment is returned from the server
     * @param comment the edited comment
     */
    public final void onCommentUpdated(Comment comment) {
        // Clears the editor and the photo state before broadcasting the server's comment.
        try{
            editorView.getEtComment().setText("");
            editorView.getEtComment().getMentionedUsers().clear();
            if(albumFiles!=null &&albumFiles.size()>0){
                albumFiles.clear();
            }
            if (selectedPhotos!=null &&selectedPhotos.size()>0){
                selectedPhotos.clear();
            }
            if (editorView.getRvMorePhotos()!=null ){
                editorView.getRvMorePhotos().setVisibility(View.GONE);
            }
            // Dismisses the sheet and broadcasts the edited comment.
            broadcastCommentEdited(comment);
        }catch (Exception e){Utilities.Log(e);}
    }

    public final void broadcastCommentEdited(Comment comment) throws Exception{
        // Closes the sheet before the broadcast is sent.
        editorView.getEtComment().requestFocus(0);
        dismiss();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_comment_edited");
        final Intent intent = new Intent("action_comment_edited");
        ArrayList<Comment> list = new ArrayList<>();
        // Copies the loaded reply total and reply list from parentComment, so receivers see the
        // thread as it was loaded.
        comment.setTotalReplies(parentComment.getTotalReplies());
        comment.setReplies(parentComment.getReplies());
        list.add(comment);
        // Uses the returned comment's count when it is not zero and parentComment's count
        // otherwise; for example, 0 from the server with 4 on the parent sends 4.
        int count= 0;
        if (comment.getCommentCount()!=0){
            count = comment.getCommentCount();
        }else {
            count = parentComment.getCommentCount();
        }
        intent.putExtra("extra_comment_count", count);
        intent.putParcelableArrayListExtra("extra_comment_list", list);
        intent.putExtra("extra_content_id",contentId);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Update the enabled state of ui components
     * @param enabled true to enable the component false otherwise
     */
    private void updateSubmitButton(Boolean enabled) {
        // true forces Update on. false recomputes: disabled only when the trimmed text is empty
        // and there are no photos and no GIF; for example, "  " with one photo stays enabled.
        if (enabled){
            editorView.getTvUpdateComment().setEnabled(true);
            editorView.getTvUpdateComment().setTextColor(getContext()
                    .getResources().getColor(
                            R.color.title_color));
        }
        else {

            // Reads selectedPhotos and gifMedia directly, so callers must update them before
            // calling this.
            if (editorView.getEtComment().getText().toString().trim().length() == 0 &&
                    selectedPhotos.size() == 0 && gifMedia==null) {
                editorView.getTvUpdateComment().setEnabled(false);
                editorView.getTvUpdateComment().setTextColor(getContext()
                        .getResources().getColor(
                                R.color.color_switch_disabled));

            }else {
                editorView.getTvUpdateComment().setEnabled(true);
                editorView.getTvUpdateComment().setTextColor(getContext()
                        .getResources().getColor(
                                R.color.title_color));
            }
        }
    }

    @Override
    public void onGiphyClicked(String prefix, int tagIndexPosition,
                                     int maxLenght, View search, String userId) {

    }

    @Override
    public void onDismissed(GPHContentType type) {

    }

    /**
     * Shows a toast when a request fails
     */
    public final void showError(Throwable error) {
        // The same generic message is shown whatever the error.
        Toast.makeText(getActivity(), getString(R.string.something_went_wrong),
                Toast.LENGTH_SHORT).show();

    }
    /**
     * Called when a gif is selected in the gif picker
     * @param gif  selected gif file
     * @param s content description
     * @param gphContentType  selected gif type
     */
    @Override
    public void onGifSelected(Media gif, String s, GPHContentType gphContentType) {
        // Selecting a GIF hides the inline selection view and the camera button, keeping a GIF and
        // photos apart.
        giphySelectionView.setVisibility(View.GONE);
        editorView.getIvCamera().setVisibility(View.GONE);
        gifMedia = new GiphyMedia();
        // Stores the original rendition URL, the id and the media info, which submitComment sends
        // as the GIF.
        gifMedia.setGifUrl(gif.getImages().getOriginal().getGifUrl());
        gifMedia.setGifId(gif.getId());
        gifMedia.setMediaInfo(GifMediaInfo.of(gif));
        // A GIF alone is enough to allow Update.
        updateSubmitButton(true);
        editorView.getRlGphSelected().setVisibility(View.VISIBLE);
        editorView.getGphSelectedMediaView().setVisibility(View.VISIBLE);
        editorView.getGphSelectedMediaView().bind(gifMedia,
                 "parent_comment",0, 0, this,false);
    }

    /**
     * Starts the user search for the query
     * @param queryToken is token for which suggestions are to be fetched
     * @return the buckets to fill with suggestions
     */
    @Override
    public List<String> onQueryReceived(QueryToken queryToken) {
        // The returned bucket name must match the key passed to onReceiveSuggestionsResult in
        // onPeopleLoaded.
        List<String> buckets = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper());
        buckets.add("people-database");
        // The search is posted to the main looper, so it runs after this method has returned its
        // buckets.
        handler.postDelayed(() -> searchPeople(queryToken), 2);
        return buckets;
    }

    /**
     * Fetches peoples base on query token
     * @param queryToken is tag
     */
    public final void searchPeople(QueryToken queryToken) {
        // Stores the token for the scroll pager and restarts from page 0, so onPeopleLoaded
        // replaces rather than appends.
        currentQuery = queryToken;
        pageIndex = 0;
        // A token needs at least one character after the trigger; "@" alone searches nothing,
        // while "@ a" searches "a" after trimming.
        if (queryToken.getTokenString().length() > 1) {
            viewModel.searchUsers(currentQuery.getTokenString().substring(1,
                    currentQuery.getTokenString().length()).trim(),pageIndex);
        }
    }

    @Override
    public void onGiphyRemoved() {

    }

    /**
     * Called when adding peoples from various sources
     * @param peoples of  users
     */
    private void onPeopleLoaded(List peoples) {
        try{
            // Page 0 replaces the list and later pages append to it.
            if (pageIndex == 0) people.clear();
            for (UserData user : (List<UserData>) peoples) {
                Person person = new Person(user.getFirstName(),
                        user.getLastName(), user.getUserId(),user.getProfileImage());
                people.add(person);
            }
            // A new adapter is built from currentQuery and the whole accumulated list on every
            // page.
            peopleDatabase = new PeopleSuggestionAdapter
                    (currentQuery, people);
            mentionReceiver.onReceiveSuggestionsResult(peopleDatabase,
                    "people-database");
        }catch (Exception e){Utilities.Log(e);}
    }

    /**
     * Registers the result launcher
     */
    public void registerPicker() {
        // The cap of 5 matches the limit enforced in onMediaListSelected.
        pickerLauncher = registerForActivityResult(
                new PickMultipleVisualMedia(5),
                this::onFilesPicked);
    }

    /**
     * Called after images are picked from the picker
     * @param paths contains the uri of the selected images
     */
    public final void onFilesPicked(List paths) {
        // A null or empty result (for example, a cancelled picker) changes nothing.
        if (paths != null && !paths.isEmpty()) {
            ArrayList<AlbumFile> filesInfo = toAlbumFiles(paths);
            // photoCallback is this dialog, also set in launchMediaPicker, which openMediaPicker
            // calls with this, so picked files reach onMediaListSelected.
            photoCallback.onMediaListSelected(filesInfo);
        }

    }

    /**
     * Launches the media picker, or asks for the storage permission first
     * @param listener receives the picked photos
     * @param multiSelect passed by the caller
     * @param mediaType type of media to pick
     */
    public void launchMediaPicker(TextWatcherListener listener, boolean multiSelect, PickVisualMedia.VisualMediaType mediaType) {
        // The caller's listener replaces photoCallback before the picker starts, so onFilesPicked
        // delivers to it.
        this.photoCallback = listener;
        // The media type comes from the caller; openMediaPicker passes images and videos.
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder().setMediaType(mediaType).build();
        // On API 32 and below, READ_EXTERNAL_STORAGE must be granted (0) first, or a request goes
        // to commentListener instead (the dialog itself when made with the empty constructor, as
        // newInstance and the system do). From API 33 this check is skipped.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            commentListener.checkAndRequestPermissions(Permissions.STORAGE, 1);
        } else {
            // Results arrive in onFilesPicked through the launcher registered in onCreate.
            pickerLauncher.launch(request);
        }
    }

    /**
     * Shows the upload progress dialog
     */
    private void showMediaSheet()  {
        // The progress dialog gets the shared uploadTypes list and this dialog as its upload
        // listener; a failure to show it is printed and not rethrown.
        try{
            mediaSheet = new
                    UploadProgressDialog((AppCompatActivity) getActivity(), uploadTypes,this);
            // onMediaUploaded dismisses this dialog later.
            mediaSheet.show();
        }  catch (Exception d) {d.printStackTrace();}
    }

    public void loadToolbarColors() {
        try {
            // Theme color map; missing keys fall back to fixed hex defaults.
            HashMap<String, String> colors = ButtonStyler.getThemeColors(getContext());
            // Toolbar and status bar both use the toolbar background key, so they always share a
            // color.
            toolbarColor = colors.containsKey("app_toolbar_background_color") ?
                    colors.get("app_toolbar_background_color"):"#1e88e5";
            statusBarColor = colors.containsKey("app_toolbar_background_color") ?
                    colors.get("app_toolbar_background_color"):"#1e88e5";

            // Any exception leaves the earlier values, empty strings on first use.
            titleColor = colors.containsKey("app_toolbar_foreground_color") ?
                    colors.get("app_toolbar_foreground_color"):"#FFFFFF";
        }catch (Exception ex){}

    }

    /**
     * Removes a photo from the selection
     */
    @Override
    public void onMediaRemoved(int index, AlbumFile photo) {
        // index is the strip position and photo is the same entry, looked up by object in
        // albumFiles.
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            // The photo itself is removed from albumFiles (which may hold only the kept remote
            // files). Removing the last photo brings back the GIF button and
            // recomputes the button state.
            selectedPhotos.remove(index);
            // Entries picked locally are not in albumFiles, so removing them there changes
            // nothing.
            if (albumFiles != null) {
                albumFiles.remove(photo);
            }
            // A fresh adapter over the same selectedPhotos list is swapped in so the strip
            // redraws.
            photoAdapter = new MorePhotosAdapter(this, selectedPhotos);
            photoAdapter.notifyDataSetChanged();
            editorView.getRvMorePhotos().setAdapter(photoAdapter);
        }
        // Once the last photo is gone the strip hides, the GIF button returns and Update is
        // recomputed.
        if (selectedPhotos != null && selectedPhotos.size() == 0) {
            editorView.getRvMorePhotos().setVisibility(View.GONE);
            editorView.getIvGif().setVisibility(View.VISIBLE);
            updateSubmitButton(false);
        }
    }

    /**
     * Opens the multi media picker
     */
    public final void openMediaPicker() {
        try{
            // Any exception while launching is logged instead of thrown.
            launchMediaPicker(this, true, PickVisualMedia.ImageAndVideo.INSTANCE);
        }
        catch(Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Opens the album with the picked photos added to the selection
     */
    @Override
    public void onMediaListSelected(ArrayList<AlbumFile> result) {
        try {
            // Combines the current selection with the new picks and opens the album screen in
            // preview mode to confirm them.
            ArrayList<AlbumFile>  photos = new ArrayList<>();
            photos.addAll(selectedPhotos);

            // With photos already selected, more than 5 in total is refused with a toast; for
            // example, 3 + 3 is rejected and 3 + 2 is accepted.
            if (selectedPhotos != null && !selectedPhotos.isEmpty()) {
                if (selectedPhotos.size() + result.size() > 5 ) {
                    Utilities.makeToast(getContext(), getContext().getResources()
                            .getQuantityString(R.plurals.album_check_image_limit, 5, 5));
                    return;
                }
                photos.addAll(result); }
            else photos = result;
            // Preview-only album with 6 columns, no camera and the theme colors; the confirmed
            // list goes to onPhotosSelected, and any exception is swallowed without a log.
            PickerFactory.album(getContext())
                    .selectedFiles(photos).camera(false)
                    .excludedItems(new ArrayList<>())
                    .filter(null).allowMultiple(true)
                    .previewOnly(true).columnCount(6)
                    .widget(Widget.newBuilder(NewPreferenceHelper.appContext)
                            .statusBarColor(Color.parseColor(statusBarColor))
                            .toolbarColor(Color.parseColor(toolbarColor))
                            .titleColor(Color.parseColor(titleColor))
                            .build())
                    .onResult(this::onPhotosSelected)
                    .onError(EditCommentDialog::onPickerError)
                    .start();
        }
        catch (Exception e) {
        }
    }

    @Override
    public void onMediaSelected(AlbumFile file) {
    }

    public final void onPhotosSelected(ArrayList photos) {
       // An empty result leaves the current selection unchanged.
       try {
           // Numbers the current selection before it is replaced.
           reindexPhotos();
           // The list is refilled in place, so references to selectedPhotos elsewhere see the new
           // contents.
           if (!photos.isEmpty()) {
               selectedPhotos.clear();
               selectedPhotos.addAll(photos);
               // Narrows albumFiles to the remote files that are still selected, so
               // onMediaUploaded only resends ids of existing media the user kept. Newly picked
               // local files are left out here and get their ids from the upload instead.
               albumFiles = filterUploadedPhotos(selectedPhotos, albumFiles);
               // Shows the new selection and updates the GIF button and Update.
               displayPhotos(selectedPhotos);
           }
       }
       catch(Exception e) {
           e.printStackTrace();
       }
    }

    private void displayPhotos(ArrayList<AlbumFile> photos) {
        // The strip is made visible even for an empty list; photos hide the GIF button and force
        // Update on.
        try {
            photoAdapter = new MorePhotosAdapter(this, photos);
            photoAdapter.notifyDataSetChanged();
            editorView.getRvMorePhotos().setAdapter(photoAdapter);
            editorView.getRvMorePhotos().setVisibility(View.VISIBLE);
            // An empty list shows the GIF button again and recomputes Update from the text and
            // GIF.
            if (photos.size() > 0) {
                updateSubmitButton(true);
                editorView.getIvGif().setVisibility(View.GONE);
            } else {
                editorView.getIvGif().setVisibility(View.VISIBLE);
                updateSubmitButton(false);
            }
        }
        catch (Exception e) {Utilities.Log(e);}
    }

    /**
     * Shows the progress bar
     */
    private void showProgress() {
        try{
            // progressBar stays null until initViews has found it inside the editor.
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }catch (Exception e){Utilities.Log(e);}
    }

    /**
     * Hides the progress bar
     */
    private void hideProgress() {
        try{
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }catch (Exception e){Utilities.Log(e);}

    }

    /**
     * Handles the loading stat of view model loading states
     * @param loadingState is the current loading state
     */
    private void handleLoadingState(LoadingState loadingState) throws Exception {
        // Every state other than LOADING and LOADING_COMPLETED is ignored.
        switch (loadingState) {
            case LOADING: showProgress();
                break;
            case LOADING_COMPLETED:
                hideProgress();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the uploaded media names and ids on the pending upload
     * @param data is the upload response
     */
    private void applyUploadResult(List<UploadedMediaResponse> data) {
        // Names and ids are copied in response order only when the response count equals the
        // batch's path count; for example, 2 paths and 2 items give ids [a, b], while 2 paths and
        // 1 item give [] and no new ids are sent.
        ArrayList<String> mediaNames =  new ArrayList<>();
        ArrayList<Integer> mediaIds = new ArrayList<>();
        // The single-value setters inside the loop end up holding the last item's name and id.
        if (uploadTypes.get(0).getFilePaths().size() == data.size()) {
            for (int a = 0; a <  uploadTypes.get(0).getFilePaths().size(); a++) {
                uploadTypes.get(0).setMediaName(data.get(a).getName());
                uploadTypes.get(0).setMediaId(data.get(a).getId());
                mediaNames.add(data.get(a).getName());
                mediaIds.add(data.get(a).getId());
            }
        }
        // The lists are always stored, possibly empty, so onMediaUploaded can read them.
        uploadTypes.get(0).setMediaIds(mediaIds);
        uploadTypes.get(0).setMediaNames(mediaNames);
    }



    /**
     * Sets up the dialog fragment
     * @param savedInstanceState Dialog fragment bundle
     * @return loaded dailog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass creates the BottomSheetDialog that expandBottomSheet casts to; the style
        // is applied before it is built.
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }
}
