/*
 * Shows a bottom sheet where the user writes a comment addressed to the user passed in, with
 * @-mention suggestions from a paged user search and either picked photos and videos or one Giphy
 * item attached. onCreateView inflates the layout, sets up the rich editor and the view model,
 * reads the theme colours and registers the system media picker. Picker results go through
 * onMediaListSelected into an album preview and then back into selectedFiles. On send, a comment
 * with text or a gif only goes straight to the CommentSubmitListener. A comment with local media
 * first asks the server for pre-signed upload URLs, then shows an upload dialog, and is submitted
 * from onMediaUploaded once the media ids are gathered. selectedFiles, giphyMedia,
 * uploadMediaTypes, mediaIds, pageOffset and queryToken carry the state shared by these steps.
 */
package app.comment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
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
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.hechat.views.GiphySelectionView;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.customview.views.RichEditorCommentReplyView;
import com.cybenex.socialfeed.models.GiphyMedia;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.util.Utilities;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts.PickMultipleVisualMedia;
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import resources.AppStrings;
import resources.ColorRes;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.PluralsRes;
import resources.StyleRes;

import api.ApiClient;
import listeners.ClickListenerWrapper;
import disposables.DisposableManager;
import picker.PickerFactory;
import utils.MediaUtils;
import listeners.PermissionRequester;
import listeners.TextWatcherListener;
import upload.UploadRequest;
import upload.UploadedMediaResponse;
import media.UploadType;
import app.mentions.ui.SuggestionsView;
import app.mentions.data.PeopleSuggestionAdapter;
import app.permissions.Permissions;
import photos.MorePhotosAdapter;
import clicks.ClickListener;
import styling.ButtonStyler;
import app.mentions.suggestions.SuggestionsBuilder;
import com.giphy.sdk.ui.themes.GPHCustomTheme;
import listeners.CommentActionCallback;
import utils.AppUtils;

import app.content.vm.CommentViewModel;
import app.content.vm.CommentViewModelFactory;

/**
 * The sheet is its own listener for the send button, the media picker, Giphy selection, mention
 * queries and upload completion, so every callback reads and writes the same fields.
 */
public class CommentDialog extends BottomSheetDialogFragment
        implements View.OnClickListener, ClickListener, MorePhotosAdapter.MorePhotosListener, GiphyDialogFragment.GifSelectionListener, CommentActionCallback
        , MediaUploadItemView.UploadListener, TextWatcherListener {
    private View rootView;
    private TextView titleView, usernameView, countView;
    private Button sendButton;
    private ProgressBar progressBar;
    private UserProfileImageView profileImageView;
    /**
     * The person the comment is addressed to, read from the "extra_user" argument. initViews reads
     * its first name without a null check, so the arguments must carry it.
     */
    private UserData user;
    /**
     * Set by onAttach when the host activity implements the interface, or by setSubmitListener.
     * onClick and onMediaUploaded call it without a null check, so one of the two must have run
     * before the user sends.
     */
    private CommentSubmitListener submitListener;
    private CommentViewModel viewModel;

    private ListView suggestionsList;
    private RichEditorCommentReplyView editor;
    private PermissionRequester uploader;
    private SuggestionsView tokenEditor;
    /**
     * The latest mention token from the editor. Its string starts with the trigger character,
     * which each search strips with substring(1).
     */
    private QueryToken queryToken;
    private PeopleSuggestionAdapter peopleDatabase;
    private List<Person> persons;
    /**
     * Becomes true when the user starts a touch scroll and false once a next page has been
     * requested, so each drag that reaches the bottom asks for at most one more page.
     */
    private boolean loadingMore;
    /**
     * The page index passed to searchUsers. A new token resets it to 0, and onUsersLoaded clears
     * the suggestions only on page 0, so later pages add to the list instead of replacing it.
     */
    private int pageOffset = 0;
    /**
     * Media shown in the preview strip. A chosen gif empties it, so a comment carries photos or a
     * gif, not both.
     */
    private ArrayList<AlbumFile> selectedFiles = new ArrayList<>();
    private ArrayList<AlbumFile> uploadedFiles;
    private LinearLayoutManager photoLayoutManager;
    private MorePhotosAdapter photoAdapter;
    private GiphySelectionView giphySelectionView;
    /**
     * The single chosen gif, or null when none is attached. setSendButtonEnabled and
     * buildCommentRequest both check it.
     */
    private GiphyMedia giphyMedia;
    /**
     * Upload groups for the current send. uploadMediaThenSend rebuilds the list on each send, and
     * only index 0 is filled and read.
     */
    private ArrayList<UploadMediaType> uploadMediaTypes = new ArrayList<>();
    /**
     * Ids sent with the comment. onMediaUploaded clears and refills it just before building the
     * request.
     */
    private ArrayList<Integer> mediaIds = new ArrayList<>();
    private UploadProgressDialog mediaSourceDialog;
    /**
     * Receives the URIs from the system picker. It starts as this sheet, so results still arrive
     * when pickMedia has not run since the sheet was recreated.
     */
    private TextWatcherListener mediaPickerListener = this;
    private ActivityResultLauncher<PickVisualMediaRequest> pickerLauncher;

    /**
     * Empty until loadToolbarColors runs. onMediaListSelected passes them to Color.parseColor, so
     * they must hold parseable colour strings by the time the album preview opens.
     */
    private String toolbarBackgroundColor = "", toolbarPrimaryColor = "", toolbarForegroundColor = "";

    /**
     * The no-argument form sends storage permission requests through the fragment's own
     * requestPermissions.
     */
    public CommentDialog() {
        uploader = this::requestPermissions;
    }

    /**
     * Lets a host route permission requests elsewhere; pickMedia uses this requester when storage
     * access is missing.
     */
    public CommentDialog(PermissionRequester uploader) {
        this.uploader = uploader;
    }

    /**
     * Use this factory rather than a constructor alone. The "extra_user" key must match the key
     * read back in onCreate, and the uploader is what pickMedia asks for storage permission through.
     */
    public static CommentDialog newInstance(UserData user, PermissionRequester uploader) {
        CommentDialog fragment = new CommentDialog(uploader);
        Bundle args = new Bundle();
        args.putParcelable("extra_user", user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the addressed user from the arguments before any view exists, so bindUserInfo and
     * the hint in initViews can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = getArguments().getParcelable("extra_user");
        }
        setStyle(STYLE_NORMAL, StyleRes.DialogStyle);
    }

    /**
     * True always shows and enables the button. False hides it only when the text is blank, no
     * file is selected and no gif is set. For example, deleting a gif while two photos remain
     * calls this with false, but the button stays visible and enabled.
     */
    private void setSendButtonEnabled(Boolean enabled) {
        if (enabled) {
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setEnabled(enabled);
        } else {
            if (editor.getEtComment().getText().toString().trim().length() == 0 && selectedFiles.size() == 0 && giphyMedia == null) {
                sendButton.setVisibility(View.GONE);
                sendButton.setEnabled(enabled);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setEnabled(true);
            }
        }
    }

    /**
     * The view model is created before observeUsers, which subscribes to it, and before the scroll
     * listener, which asks it for more pages. Any exception thrown here reaches onCreateView,
     * which logs it.
     */
    private void initViews() throws Exception {
        progressBar = rootView.findViewById(IdRes.progress);
        CommentViewModelFactory commentViewModelFactory = new CommentViewModelFactory(getActivity().getApplication(), getActivity());
        // The provider is scoped to this fragment, so the same view model and its user list
        // survive a recreation of the sheet.
        viewModel = new ViewModelProvider(this, commentViewModelFactory).get(CommentViewModel.class);

        titleView = rootView.findViewById(IdRes.tvTitle);
        usernameView = rootView.findViewById(IdRes.tvUsername);
        profileImageView = rootView.findViewById(IdRes.ivUser);
        countView = rootView.findViewById(IdRes.tvCount);
        sendButton = rootView.findViewById(IdRes.ivSend);
        ButtonStyler.styleButton(sendButton, ButtonStyler.buttonColor(getActivity()), ButtonStyler.textColor(getActivity()));
        editor = rootView.findViewById(IdRes.editor);
        // The editor's own send, cancel and update controls are hidden, which leaves this sheet's
        // sendButton as the only way to send.
        editor.setmShowSendButton(false);
        editor.getIvGif().setVisibility(View.VISIBLE);
        editor.getIvCamera().setVisibility(View.VISIBLE);

        editor.getTvCancelComment().setVisibility(View.GONE);
        editor.getTvUpdateComment().setVisibility(View.GONE);

        editor.setNestedScrollingEnabled(true);
        editor.getLlBottomButtons().setVisibility(View.GONE);
        editor.getRel_send_comment().setVisibility(View.VISIBLE);
        editor.getIvSend().setVisibility(View.GONE);
        editor.getIvSendFrame().setVisibility(View.GONE);

        suggestionsList = editor.findViewById(IdRes.suggestions_list);

        persons = new ArrayList<>();

        // Registers before the suggestions list is wired, so user results from the view model
        // already reach onUsersLoaded.
        observeUsers();

        giphySelectionView = rootView.findViewById(IdRes.giphySelectionView);

        editor.getIvCamera().setOnClickListener(new ClickListenerWrapper(view -> onCameraClick(view)));

        photoLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        editor.getRvMorePhotos().setLayoutManager(photoLayoutManager);

        editor.getIvGif().setOnClickListener(view -> onGifClick(view));
        editor.getIvDeleteGph().setOnClickListener(view -> onDeleteGifClick(view));

        // The "comment as admin" row, and with it the switch that buildCommentRequest reads, is
        // shown only when the stored signed-in user is an admin.
        UserData userObj = NewPreferenceHelper.getUserData(getActivity());

        if (userObj != null && userObj.isAdmin()) {
            editor.getRel_comment_as_admin().setVisibility(View.VISIBLE);
        } else {
            editor.getRel_comment_as_admin().setVisibility(View.GONE);
        }

        // Gives the editor a suggestion adapter built on an earlier pass, so existing suggestions
        // still show after the view is rebuilt.
        if (peopleDatabase != null) {
            editor.onReceiveSuggestionsResult(peopleDatabase, "people-database");
        }

        // The editor calls onQueryReceived whenever the user types a mention token.
        editor.setQueryTokenReceiver(this);

        editor.setSuggestionsListBuilder(new SuggestionsBuilder());
        tokenEditor = editor;

        try {
            editor.getEtComment().setMinLines(2);
            editor.getEtComment().setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            editor.getEtComment().setGravity(2);
            editor.getEtComment().setBackground(getActivity().getDrawable(DrawableRes.bg_darkgray_border));

            // Puts the cursor at the end, focuses the field and asks for the soft keyboard. A
            // failure is only logged, so the rest of the setup still runs.
            editor.getEtComment().setSelection(editor.getEtComment().length());
            editor.getEtComment().requestFocus();
            InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethod.showSoftInput(editor.getEtComment(), InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ex) {
            Utilities.Log(ex);
        }

        // Loads the next page of mention suggestions when the user drags the list to its bottom.
        suggestionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    loadingMore = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loadingMore && viewModel.hasMorePages()) {
                    // At the bottom the sum equals the total. For example, first visible 10 plus
                    // 10 visible equals a total of 20, so pageOffset goes from 0 to 1 and the
                    // token text after its first character is searched again.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        pageOffset++;
                        viewModel.searchUsers(queryToken.getTokenString().substring(1, queryToken.getTokenString().length()), pageOffset);
                        loadingMore = false;
                    }
                }
            }
        });

        // Every tap on send is handled by onClick below.
        sendButton.setOnClickListener(new ClickListenerWrapper(CommentDialog.this));

        // The hint uses the first name only; an empty string takes the place of the last name.
        String name = Utilities.getUserName(user.getFirstName(), "");

        String wishAs = getContext().getResources().getString(AppStrings.wish) + " " + name;

        editor.getEtComment().setHint(wishAs);

        editor.getEtComment().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                if (charSequence.length() > 0) {
                    countView.setVisibility(View.VISIBLE);
                } else {
                    countView.setVisibility(View.GONE);
                }


                // The counter shows length/1000. At 1000 characters it reads "1000/1000" and send
                // stays enabled. At 1001 the counter turns red and the send button is hidden.
                if (charSequence.length() > 0) {
                    if (charSequence.length() <= 1000) {
                        countView.setText(charSequence.length() + "/1000");
                        countView.setText(charSequence.length() + "/1000");
                        setSendButtonEnabled(true);
                    } else if (charSequence.length() > 1000) {
                        countView.setTextColor(getResources().getColor(ColorRes.red));
                        countView.setText(charSequence.length() + "/1000");
                        sendButton.setVisibility(View.GONE);
                    }
                } else {
                    // With empty text the button is hidden only when no photo is in the strip and
                    // no gif is shown, so an attachment can still be sent on its own.
                    if (editor.getRvMorePhotos().getAdapter() == null) {
                        if (!editor.getGphSelectedMediaView().isItemAvailable()) {
                            sendButton.setVisibility(View.GONE);
                        }
                    } else {
                        if (editor.getRvMorePhotos().getAdapter().getItemCount() <= 0 && !editor.getGphSelectedMediaView().isItemAvailable()) {
                            sendButton.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        bindUserInfo();

    }

    /**
     * The job title line is shown only when the user has a non-empty designation. The image view
     * gets a display name together with the profile image.
     */
    private void bindUserInfo() throws Exception {
        if (user != null) {
            usernameView.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
            if (!TextUtils.isEmpty(user.getDesignation())) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(user.getDesignation());
            }
            profileImageView.setImage(Utilities.getName(user.getFirstName(), user.getLastName()), user.getProfileImage());
        }
    }


    /**
     * The camera icon opens the system photo and video picker; no camera capture happens here.
     */
    private void onCameraClick(View view) {
        pickMediaFromGallery();
    }

    /**
     * Hides the keyboard and sets the Giphy theme background. It then opens Giphy's picker with a
     * confirmation screen over five content tabs, and the chosen item returns through
     * onGifSelected.
     */
    private void onGifClick(View view) {
        AppUtils.hideKeyboard(getActivity());
        GPHCustomTheme.INSTANCE.setBackgroundColor(-16777216);
        GPHSettings gphSettings = new GPHSettings();
        GPHContentType[] types = new GPHContentType[]{GPHContentType.sticker, GPHContentType.gif, GPHContentType.text, GPHContentType.emoji, GPHContentType.recents};
        gphSettings.setMediaTypeConfig(types);
        gphSettings.setShowConfirmationScreen(true);
        GiphyDialogFragment gifsDialog = GiphyDialogFragment.Companion.newInstance(gphSettings);
        gifsDialog.setGifSelectionListener(this);
        gifsDialog.show(getActivity().getSupportFragmentManager(), "giphy_dialog");
    }

    /**
     * Clears the gif and brings back the camera icon. Passing false lets setSendButtonEnabled hide
     * send only when the text is also blank and no files are selected.
     */
    private void onDeleteGifClick(View view) {
        editor.getIvCamera().setVisibility(View.VISIBLE);
        giphyMedia = null;
        editor.getGphSelectedMediaView().setItemAvailble(false);
        editor.getRlGphSelected().setVisibility(View.GONE);
        setSendButtonEnabled(false);
    }

    /**
     * Runs from the show listener because the sheet's FrameLayout exists only once the dialog is
     * shown. Forcing STATE_EXPANDED opens the sheet at full height instead of its peek height. The
     * layout request on the coordinator's parent makes the new state take effect.
     */
    private static void expandBottomSheet(DialogInterface dialogInterface) {
        final int resDesign = IdRes.design_bottom_sheet;
        FrameLayout bottomSheet = ((BottomSheetDialog) dialogInterface).findViewById(resDesign);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();

        BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
        behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

        coordinatorLayout.getParent().requestLayout();
    }


    /**
     * Builds a new adapter for the given list. While media is present the gif icon is hidden,
     * which keeps photos and gifs apart. An empty list brings the icon back and lets
     * setSendButtonEnabled decide about send.
     */
    private void displayPhotos(ArrayList<AlbumFile> selectedFiles) {
        try {
            photoAdapter = new MorePhotosAdapter(this, selectedFiles);
            photoAdapter.notifyDataSetChanged();
            editor.getRvMorePhotos().setAdapter(photoAdapter);
            editor.getRvMorePhotos().setVisibility(View.VISIBLE);

            if (selectedFiles.size() > 0) {
                setSendButtonEnabled(true);
                editor.getIvGif().setVisibility(View.GONE);
            } else {
                editor.getIvGif().setVisibility(View.VISIBLE);
                setSendButtonEnabled(false);
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * Numbers the current selection from 1, then replaces it with the album preview's result. An
     * empty result leaves the previous selection and the strip as they were.
     */
    private void onMediaSelected(ArrayList<AlbumFile> albumFiles) {
        try {
            reindexSelectedFiles();
            if (!albumFiles.isEmpty()) {
                selectedFiles.clear();
                selectedFiles.addAll(albumFiles);
                displayPhotos(selectedFiles);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Makes this sheet the listener for the picker result and asks for images and videos together.
     */
    private void pickMediaFromGallery() {
        try {
            pickMedia(this, PickVisualMedia.ImageAndVideo.INSTANCE);
        } catch (Exception ep) {
            Utilities.Log(ep);
        }
    }

    /**
     * Hands the filled upload groups to UploadProgressDialog with this sheet as its listener.
     * onMediaUploaded dismisses it through mediaSourceDialog.
     */
    private void showMediaSourceDialog() {
        try {
            mediaSourceDialog = new UploadProgressDialog((AppCompatActivity) getActivity(), uploadMediaTypes, this);
            mediaSourceDialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Observes on the view lifecycle, so results stop arriving once the sheet's view is destroyed.
     */
    private void observeUsers() {
        viewModel.getUsers().observe(getViewLifecycleOwner(), list -> onUsersLoaded(list));
    }

    /**
     * Uploads only paths that do not contain "http"; for example, with three files of which one is
     * a URL, two paths are uploaded. When every path contains "http", the method returns without
     * submitting anything.
     */
    private void uploadMediaThenSend() throws Exception {
        if (uploadMediaTypes != null)
            uploadMediaTypes.clear();

        UploadMediaType commentImageType = new UploadMediaType(UploadType.CONTENTCOMMENT, getString(AppStrings.media));
        ArrayList<String> commentsMedia = new ArrayList<>();
        if (selectedFiles != null) {
            for (int iPicture = 0; iPicture < selectedFiles.size(); iPicture++) {
                if (!selectedFiles.get(iPicture).getPath().contains("http")) {
                    commentsMedia.add(selectedFiles.get(iPicture).getPath());
                }
            }
        }
        if (uploadMediaTypes != null && !commentsMedia.isEmpty()) {
            try {
                commentImageType.setPaths(commentsMedia);
                uploadMediaTypes.add(commentImageType);
                if (uploadMediaTypes != null) {
                    try {
                        // Index 0 is the group just added, and the type's value string goes in as
                        // the GUID of the request.
                        sendMediaToServer(0, UploadType.CONTENTCOMMENT.getValue());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ep) {
                Utilities.Log(ep);
            }
        }
    }

    /**
     * Sends only the last path segment of each file. For example, "/storage/x/IMG_1.jpg" becomes
     * "IMG_1.jpg". The server answers with one entry per name, which applyUploadedMedia pairs back
     * by position.
     */
    public void sendMediaToServer(int mediaType, String messageGuid) throws Exception {
        String[] mediaNames = new String[uploadMediaTypes.get(mediaType).getPaths().size()];
        for (int i = 0; i < uploadMediaTypes.get(mediaType).getPaths().size(); i++) {
            String medName = uploadMediaTypes.get(mediaType).getPaths().get(i);
            List<String> mediaPath = Arrays.asList(medName.split("/"));
            if (mediaPath.size() > 0) {
                mediaNames[i] = mediaPath.get(mediaPath.size() - 1);
            }
        }

        UploadRequest request = new UploadRequest();
        request.setGuid(messageGuid);
        request.setType(uploadMediaTypes.get(mediaType).getType().getValue());
        request.setFileNames(Arrays.asList(mediaNames));

        // The request runs on the io scheduler and the results are handled on the main thread.
        // Errors go through emptyOnError, which returns null; RxJava 2 does not accept null
        // values, so onError below still runs and shows the connection toast.
        ApiClient.getInstance().generatePreSignedMediaURL(request)
                .doOnSubscribe(disposable -> onRequestStart(disposable))
                .doOnComplete(() -> onRequestTerminate())
                .onErrorReturn(e -> emptyOnError(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<List<UploadedMediaResponse>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        DisposableManager.add(d);
                    }

                    @Override
                    public void onNext(BaseModel<List<UploadedMediaResponse>> listBaseModel) {
                        // A response with data fills group 0 with its URLs and ids, then opens the
                        // upload dialog, which carries on from there.
                        if (listBaseModel != null) {
                            if (listBaseModel.getData() != null) {
                                try {
                                    applyUploadedMedia(listBaseModel.getData());
                                    showMediaSourceDialog();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Utilities.makeToast(getContext(), getString(AppStrings.connection_issue));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Pairs the response with the paths by position, but only when the counts match; otherwise
     * both lists are set empty. For example, two paths and responses (a, 7) and (b, 9) give
     * mediaIds [7, 9] and signedUrls [a, b]. setUrl and setMediaId keep the last pair, b and 9.
     */
    private void applyUploadedMedia(List<UploadedMediaResponse> data) {
        ArrayList<String> mediaurls = new ArrayList<>();
        ArrayList<Integer> mediaids = new ArrayList<>();
        if (uploadMediaTypes.get(0).getPaths().size() == data.size()) {
            for (int i = 0; i < uploadMediaTypes.get(0).getPaths().size(); i++) {
                uploadMediaTypes.get(0).setUrl(data.get(i).getUrl());
                uploadMediaTypes.get(0).setMediaId(data.get(i).getId());
                mediaurls.add(data.get(i).getUrl());
                mediaids.add(data.get(i).getId());
            }
        }
        uploadMediaTypes.get(0).setMediaIds(mediaids);
        uploadMediaTypes.get(0).setSignedUrls(mediaurls);

    }

    /**
     * Hook for the subscription start; currently empty.
     */
    private static void onRequestStart(Disposable d) throws Exception {

    }

    private static void onRequestTerminate() throws Exception {

    }

    /**
     * Its null result becomes a NullPointerException inside onErrorReturn, so errors still reach
     * the observer's onError.
     */
    private static BaseModel emptyOnError(Throwable e) throws Exception {
        return null;
    }


    /**
     * The style must be set before the base class builds the dialog, since the dialog's theme is
     * taken from it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, StyleRes.DialogStyle);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The show listener expands the sheet once it appears. initViews runs first because the
        // other two calls depend on what it sets up. An exception in initViews is logged and skips
        // loadToolbarColors and registerPicker, leaving pickerLauncher null.
        rootView = inflater.inflate(LayoutRes.dialog_wish, container, false);
        getDialog().setOnShowListener(dialogInterface -> expandBottomSheet(dialogInterface));
        try {
            initViews();
            loadToolbarColors();
            registerPicker();
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
        return rootView;
    }

    /**
     * Text that is only whitespace raises an alert. For example, "   " has length 3 but trims to
     * 0. Empty text passes, so a media or gif comment can be sent. Local media goes through the
     * upload path; otherwise the request is submitted at once.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view == sendButton) {
                if (editor.getEtComment().getText().toString().length() > 0) {
                    if (editor.getEtComment().getText().toString().trim().length() == 0) {
                        AppUtils.showAlert(getContext(), getContext().getResources().getString(AppStrings.error),
                                getContext().getResources().getString(AppStrings.error_empty_space_wish), getContext().getResources().getString(AppStrings.ok), "");
                        return;
                    }
                }

                if (selectedFiles != null) {
                    if (selectedFiles.size() > 0) {
                        uploadMediaThenSend();
                    } else {
                        submitListener.onCommentSubmit(buildCommentRequest());
                    }
                } else {
                    submitListener.onCommentSubmit(buildCommentRequest());
                }
            }
        } catch (Exception ex) {
            Utilities.Log(ex);
        }
    }

    /**
     * The admin flag is read from the switch whether or not its row is visible. Blank text gives a
     * null comment. Media ids and the gif are set only when present.
     */
    public final CommentRequest buildCommentRequest() {
        CommentRequest commentRequest = new CommentRequest();

        commentRequest.setAsAdmin(editor.getSwitch_admin().isChecked());

        if (editor.getEtComment().getRawText().trim().equalsIgnoreCase("")) {
            commentRequest.setComment(null);
        } else {
            commentRequest.setComment(editor.getEtComment().getRawText().trim());
        }


        if (mediaIds != null && mediaIds.size() > 0) {
            commentRequest.setMediaIds(mediaIds);
        }
        if (giphyMedia != null) {
            commentRequest.setGiphyMedia(giphyMedia);
        }


        // Mentions are kept per user id with the position reset to 0, so a user mentioned twice is
        // sent once. A HashMap does not keep insertion order, so the mention order may change.
        if (editor.getEtComment().getMentionedUsers() != null && !editor.getEtComment().getMentionedUsers().isEmpty()) {
            HashMap map = new HashMap<>();
            for (MentionedUser mentionedUser : editor.getEtComment().getMentionedUsers()) {
                mentionedUser.setPosition(0);
                map.put(mentionedUser.getUserId(), mentionedUser);
            }
            commentRequest.setMentionedUsers(new ArrayList(map.values()));
        }

        return commentRequest;
    }

    /**
     * Takes the host activity as the submit listener only when it implements the interface. A
     * later setSubmitListener call replaces it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CommentSubmitListener) {
            submitListener = (CommentSubmitListener) context;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDismissed(GPHContentType gphContentType) {

    }

    /**
     * Clears any selected files and hides the camera icon, so only the gif is attached. The
     * GiphyMedia takes the original rendition's gif URL, the media id and the aspect ratio worked
     * out by MediaUtils, and is then bound into the editor's preview.
     */
    @Override
    public void onGifSelected(Media media, String searchTerm, GPHContentType selectedContentType) {
        selectedFiles.clear();
        giphySelectionView.setVisibility(View.GONE);
        editor.getIvCamera().setVisibility(View.GONE);
        giphyMedia = new GiphyMedia();
        giphyMedia.setUrl(media.getImages().getOriginal().getGifUrl());
        giphyMedia.setId(media.getId());
        giphyMedia.setAspectRatio(MediaUtils.getAspectRatio(media));
        setSendButtonEnabled(true);

        editor.getRlGphSelected().setVisibility(View.VISIBLE);
        editor.getGphSelectedMediaView().setVisibility(View.VISIBLE);
        editor.getGphSelectedMediaView().bind(giphyMedia, "parent_comment", 0, 0, this, false);

    }

    @Override
    public void onGiphyRemoved() {

    }

    @Override
    public void onGiphyClicked(String word, int position, int height, View view, String viewType) {

    }

    /**
     * Returns the bucket name right away and posts the search 2 ms later on the main thread. The
     * name must match "people-database", which onUsersLoaded passes with its results.
     */
    @Override
    public List<String> onQueryReceived(QueryToken queryToken) {
        List<String> buckets = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper());
        buckets.add("people-database");
        handler.postDelayed(() -> onQueryTokenReceived(queryToken), 2);
        return buckets;
    }

    public final void onQueryTokenReceived(QueryToken queryToken) {
        this.queryToken = queryToken;
        pageOffset = 0;
        if (queryToken.getTokenString().length() > 1) {
            viewModel.searchUsers(this.queryToken.getTokenString().substring(1, queryToken.getTokenString().length()).trim(), pageOffset);
        }
    }

    /**
     * Page 0 replaces the suggestions and later pages add to them. The adapter is rebuilt from the
     * whole list each time and handed to the editor under the same bucket name.
     */
    public final void onUsersLoaded(List<UserData> usersSuggestions) {
        try {
            if (pageOffset == 0) {
                persons.clear();
            }
            for (UserData user : usersSuggestions) {
                Person person = new Person(user.getFirstName(), user.getLastName(), user.getUserId(), user.getProfileImage());
                persons.add(person);
            }
            peopleDatabase = new PeopleSuggestionAdapter(queryToken, persons);
            tokenEditor.onReceiveSuggestionsResult(peopleDatabase, "people-database");
        } catch (Exception ep) {
            Utilities.Log(ep);
        }
    }

    @Override
    public void onPhotoClick(AlbumFile mediaFile) {
    }

    /**
     * The position must point into selectedFiles. The strip gets a rebuilt adapter, and removing
     * the last item hides the strip, brings back the gif icon and lets send hide if nothing else
     * is left.
     */
    @Override
    public void onMediaRemoved(int position, AlbumFile item) {
        if (selectedFiles != null && selectedFiles.size() > 0) {
            selectedFiles.remove(position);

            if (uploadedFiles != null && uploadedFiles.size() > position) {
                uploadedFiles.remove(position);
            }

            photoAdapter = new MorePhotosAdapter(this, selectedFiles);
            photoAdapter.notifyDataSetChanged();
            editor.getRvMorePhotos().setAdapter(photoAdapter);
        }

        if (selectedFiles != null && selectedFiles.size() == 0) {
            editor.getRvMorePhotos().setVisibility(View.GONE);
            editor.getIvGif().setVisibility(View.VISIBLE);
            setSendButtonEnabled(false);
        }
    }


    /**
     * Turns each picked URI into an AlbumFile through MediaUtils, keeping the picker's order.
     */
    private ArrayList<AlbumFile> toAlbumFiles(List<Uri> uris) {
        ArrayList<AlbumFile> list = new ArrayList<>();
        for (Uri uri : uris) {
            list.add(MediaUtils.toAlbumFile(getContext(), uri));
        }
        return list;
    }

    /**
     * Numbers the files from 1; for example, three files get indexes 1, 2 and 3.
     */
    private void reindexSelectedFiles() {
        for (int i = 0; i < selectedFiles.size(); i++) {
            AlbumFile mediaFile = selectedFiles.get(i);
            mediaFile.setIndex(i + 1);
            selectedFiles.set(i, mediaFile);
        }
    }

    /**
     * Forwards to whichever listener the latest pickMedia call stored, this dialog before any (as
     * when the system recreated it while the picker was open). A null or empty result is ignored.
     */
    public final void onPickedMedia(List<Uri> uris) {
        if (uris != null && !uris.isEmpty()) {
            mediaPickerListener.onMediaListSelected(toAlbumFiles(uris));
        }
    }

    /**
     * The system picker allows up to five items per pick, and its result goes to onPickedMedia.
     */
    public void registerPicker() {
        pickerLauncher = registerForActivityResult(
                new PickMultipleVisualMedia(5),
                this::onPickedMedia
        );
    }

    /**
     * On API 32 and below, missing READ_EXTERNAL_STORAGE leads to a permission request, and the
     * picker does not open. The user has to tap again once it is granted. On newer releases no
     * check is made. uploader comes from the one-argument constructor; a sheet made with the empty
     * one, as the system does when it recreates it, asks for the permission itself.
     */
    public void pickMedia(TextWatcherListener listener, PickVisualMedia.VisualMediaType kind) {
        this.mediaPickerListener = listener;

        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(kind)
                .build();

        // S_V2 is API 32, the last release where the READ_EXTERNAL_STORAGE check applies.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            int flag = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (flag != PackageManager.PERMISSION_GRANTED) {
                uploader.checkAndRequestPermissions(Permissions.STORAGE, 1);
                return;
            }
        }

        pickerLauncher.launch(request);
    }

    /**
     * With files already selected, new ones are added only while the total stays within five. For
     * example, 3 + 3 = 6 shows the limit toast and adds nothing, while 2 + 3 = 5 joins both lists.
     * The merged list opens in a six-column album preview tinted with the toolbar colours, and its
     * result replaces the selection in onMediaSelected. Exceptions here are ignored.
     */
    @Override
    public void onMediaListSelected(ArrayList<AlbumFile> itemsList) {
        try {
            ArrayList<AlbumFile> selectedMediaFiles = new ArrayList<>();
            selectedMediaFiles.addAll(selectedFiles);
            if (selectedFiles != null && !selectedFiles.isEmpty()) {
                int maxCount = 5;
                if (selectedFiles.size() + itemsList.size() > maxCount) {
                    Utilities.makeToast(getContext(), getContext().getResources()
                            .getQuantityString(PluralsRes.album_check_image_limit, maxCount, maxCount));
                    return;
                } else {
                    selectedMediaFiles.addAll(itemsList);
                    itemsList = selectedMediaFiles;
                }
            }

            PickerFactory.album(getContext()).selectedFiles(itemsList).camera(false).filter(null).allowMultiple(true).previewOnly(true)
                    .columnCount(6).widget(Widget.newBuilder(NewPreferenceHelper.appContext).toolbarColor(Color.parseColor(toolbarBackgroundColor)).
                            statusBarColor(Color.parseColor(toolbarPrimaryColor)).titleColor(Color.parseColor(toolbarForegroundColor)).build()).
                    onResult(albumFiles -> {
                        onMediaSelected(albumFiles);
                    }).onError(s -> {
                        onPickCancelled(s);
                    }).start();
        } catch (Exception e) {

        }
    }


    /**
     * Errors and cancellations from the album preview are ignored, so the earlier selection stays.
     */
    private static void onPickCancelled(String error) {

    }

    /**
     * Dismisses the upload dialog and rebuilds mediaIds. Remote files from uploadedFiles with a
     * positive id come first, then the ids of every upload group. The comment request is submitted
     * after that.
     */
    @Override
    public void onMediaUploaded(UploadType type, List<UploadedMedia> data) {
        mediaSourceDialog.dismiss();
        mediaIds.clear();

        if (uploadedFiles != null) {
            for (int i = 0; i < uploadedFiles.size(); i++) {
                if (uploadedFiles.get(i).getPath().startsWith("http")) {
                    if (uploadedFiles.get(i).getMediaId() > 0) {
                        mediaIds.add((int) uploadedFiles.get(i).getMediaId());
                    }
                }
            }
        }

        for (int i = 0; i < uploadMediaTypes.size(); i++) {
            for (int j = 0; j < uploadMediaTypes.get(i).getMediaIds().size(); j++) {
                mediaIds.add(uploadMediaTypes.get(i).getMediaIds().get(j));
            }
        }

        try {
            submitListener.onCommentSubmit(buildCommentRequest());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows progress and locks the text field, gif, delete, camera and photo strip; enableInput
     * undoes each of these steps.
     */
    public void disableInput() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            editor.getEtComment().setEnabled(false);
            editor.getIvGif().setEnabled(false);
            editor.getIvDeleteGph().setEnabled(false);
            editor.getIvCamera().setEnabled(false);
            editor.getRvMorePhotos().setEnabled(false);

        } catch (Exception ep) {
            Utilities.Log(ep);
        }
    }

    public void enableInput() {
        try {
            progressBar.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            editor.getEtComment().setEnabled(true);
            editor.getIvGif().setEnabled(true);
            editor.getIvDeleteGph().setEnabled(true);
            editor.getIvCamera().setEnabled(true);
            editor.getRvMorePhotos().setEnabled(true);
        } catch (Exception ep) {
            Utilities.Log(ep);
        }
    }

    /**
     * The primary and background colours both come from the toolbar background key, with fixed
     * fallbacks when a key is missing. On an exception the fields keep their earlier values.
     */
    public void loadToolbarColors() {
        try {
            HashMap<String, String> map = ButtonStyler.getThemeColors(getContext());
            this.toolbarPrimaryColor = map.containsKey("app_toolbar_background_color") ? map.get("app_toolbar_background_color")
                    : "#1e88e5";
            this.toolbarBackgroundColor = map.containsKey("app_toolbar_background_color") ? map.get("app_toolbar_background_color")
                    : "#1e88e5";

            this.toolbarForegroundColor = map.containsKey("app_toolbar_foreground_color") ? map.get("app_toolbar_foreground_color") : "#FFFFFF";

        } catch (Exception ex) {

        }
    }

    /**
     * Receives the finished request; it may throw, and every call site catches the exception.
     */
    public interface CommentSubmitListener {
        void onCommentSubmit(CommentRequest request) throws Exception;
    }

    /**
     * Replaces any listener set in onAttach; use it when the host is not an activity implementing
     * the interface.
     */
    public void setSubmitListener(CommentSubmitListener submitListener) {
        this.submitListener = submitListener;
    }
}
