/*
 * Shows one parent comment with its replies and lets the user reply, like, edit, delete, flag and
 * translate them, and attach local media or a GIF to a new reply. onCreate copies the launch
 * arguments into fields. initViews wires the views, registers a local broadcast receiver, attaches
 * the view model observers and only then requests the first page of replies. Results come back
 * through those observers into handlers such as onRepliesLoaded, onReplyAdded and
 * onCommentDeleted, which mutate the replies list shared with the adapter and then broadcast the
 * new state to other screens through broadcastUpdate. The fields isParentComment and childIndex
 * pick which comment a menu, translation, delete or flag acts on, and isEditing and
 * isUpdatingReply steer how a reply result is applied. A send with files runs
 * uploadMediaThenComment, uploadMedia, setUploadedMediaList and the upload dialog before
 * onMediaUploaded finally calls submitComment.
 */
package app.comment.reply;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ApiClient;
import api.LoadingState;

import app.interaction.BaseFragment;

import listeners.ClickListenerWrapper;

import clicks.ClickListener;

import com.giphy.sdk.core.models.Media;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.cybenex.base.BaseModel;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.CommentReplies;
import com.cybenex.content.new_models.DeletedComment;
import com.cybenex.content.new_models.MentionedUser;
import com.cybenex.content.new_models.Request.CommentRequest;
import com.cybenex.content.new_models.Request.LikeRequest;
import com.cybenex.content.new_models.UploadMediaType;
import com.cybenex.content.new_models.UploadedMedia;
import com.cybenex.content.views.MediaUploadItemView;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.fragments.SortBottomSheetFragment;
import com.cybenex.dashboard.newmodels.Sort;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.DragToDismissGiphyActivity;
import com.cybenex.hechat.views.GiphySelectionView;
import com.cybenex.hemediapicker.album.AlbumFile;
import com.cybenex.hemediapicker.album.api.widget.Widget;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.customview.views.RichEditText;
import com.cybenex.socialfeed.customview.views.RichEditorCommentReplyView;
import com.cybenex.socialfeed.models.GiphyMedia;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.socialfeed.models.Person;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.socialfeed.tokenization.QueryToken;
import com.cybenex.socialfeed.view.GiphyMediaView;
import com.cybenex.socialfeed.view.SocialFeedView;
import com.cybenex.socialfeed.view.TranslatedReadMoreTextView;
import com.cybenex.util.Utilities;

import confirm.DeleteConfirmDialog;
import confirm.DeleteConfirmListener;

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia;

import app.comment.FlagCommentDialog;
import app.comment.UploadProgressDialog;

import app.ui.dialogs.EditCommentDialog;

import utils.MediaUtils;

import utils.AppUtils;
import utils.DateUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import listeners.CommentActionCallback;
import listeners.CommentLikeListener;
import listeners.CommentMenuListener;
import listeners.CommentTranslationListener;

import picker.PickerFactory;

import mediapreview.MediaPreviewAdapter;

import mentions.MentionListener;

import app.mentions.ui.SuggestionsView;

import app.mentions.data.PeopleSuggestionAdapter;

import photos.MorePhotosAdapter;

import replies.ReplyListener;

import resources.AppStrings;
import resources.ColorRes;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;

import disposables.DisposableManager;

import listeners.SocialListener;

import app.mentions.suggestions.SuggestionsBuilder;

import listeners.TextWatcherListener;

import tracking.Tracker;

import report.ReportType;
import media.UploadType;

import upload.UploadRequest;
import upload.UploadedMediaResponse;

import app.content.vm.CommentViewModel;
import app.content.vm.CommentViewModelFactory;

import errors.ErrorType;
import errors.ViewStateEvent;

/**
 * Implements the callback interfaces of its adapters, dialogs, pickers and editor widgets, so that
 * each of them reports back into this one object, and much of the behaviour depends on fields set
 * by an earlier callback.
 */
public class CommentRepliesFragment extends BaseFragment<CommentViewModel>
        implements View.OnClickListener, TextWatcherListener, ReplyListener, ClickListener, SocialListener, SwipeRefreshLayout.OnRefreshListener, CommentMenuListener, MorePhotosAdapter.MorePhotosListener, FlagCommentDialog.FlagCommentListener, CommentTranslationListener, CommentLikeListener, TextInteraction.TextInteractionListener, MediaUploadItemView.UploadListener, DeleteConfirmListener, MentionListener, CommentActionCallback {

    public RecyclerView commentsRecycler;
    public View rootView6;
    public LinearLayout replyLayout;
    public LinearLayout likeLayout;
    public TextView replyButton;
    public TextView likeButton;
    public TextView seeMoreButton;
    public TextView seeMoreBottomButton;
    public ImageView likeIcon;
    public TextView commentedUserTitle;
    public TextView editedLabel;
    public RecyclerView mediaRecycler;
    public TextView likeCountText;
    public TextView replyCountText;
    public TextView commentTimeText;
    public ImageView menuButton;
    public LinearLayout likeCountLayout;
    public LinearLayout replyCountLayout;
    public RelativeLayout attachmentLayout;
    public ProgressBar progressBar6;
    public RichEditText editText;
    public RichEditorCommentReplyView editorView;
    public CommentRepliesAdapter<CommentReplies> replyAdapter;
    public RelativeLayout mainLayout;
    public TextView replyHeaderText;
    public TextView commentedUserNameText;
    public NestedScrollView scrollView;
    public SwipeRefreshLayout swipeRefresh;
    public TranslatedReadMoreTextView commentTextView;
    public UserProfileImageView userImage;
    public RelativeLayout chatLayout;

    /**
     * Id of the parent comment whose replies are shown. It is the key for loadReplies, addReply,
     * editReply and deleteReply, and it is also the id that openLikesList uses for label 35.
     */
    public int commentId;
    public int contentId;
    /**
     * Starts as the reply id from the arguments, but it is reused. onSortSelected overwrites it
     * with the flag target, onChildCommentAction overwrites it before opening a reply's likes, and
     * broadcastUpdate sets it to the last reply. submitComment sends it when editing, and
     * onRepliesLoaded compares each loaded reply against it.
     */
    public int replyId;
    /**
     * Index into replies of the reply last acted on. onChildCommentAction and onTextClicked set
     * it, and later asynchronous results such as onReplyAdded, onTranslated, onCommentDeleted and
     * onCommentFlagged apply their change at this index.
     */
    public int childIndex;
    public boolean canComment;
    public boolean canLike;
    public boolean canViewComment;
    public UserData user;
    public int fromSource;
    public Comment comment;
    /**
     * Keeps the parent comment after onCommentDeleted sets comment to null, so that
     * broadcastUpdate with code 33 can still put it in the intent.
     */
    public Comment deletedComment;
    /**
     * The same list instance is handed to replyAdapter in initViews. Code therefore changes it in
     * place and then notifies the adapter; assigning a new list would leave the adapter showing
     * the old one.
     */
    public ArrayList<CommentReplies> replies;
    /**
     * The last comment whose GIF was bound in renderCommentText. Its GIF id is compared with the
     * current one to skip rebinding the same GIF.
     */
    public Comment renderedComment;
    public String navigatedFrom;
    public LocalBroadcastManager broadcastManager;
    /**
     * Files attached to the draft. The send checks and uploadMediaThenComment read this list;
     * onMediaSelected replaces its contents and onReplyAdded empties it after a send.
     */
    public ArrayList<AlbumFile> selectedFiles = new ArrayList<>();
    /**
     * Copy of the attached files that backs the thumbnail strip adapter. setMediaFiles rebuilds it
     * and onMediaRemoved trims it together with selectedFiles.
     */
    public ArrayList<AlbumFile> selectedAlbumFiles;
    public String postedUserImage;
    public String postedUserName = "";
    public String commentText;
    /**
     * True when the parent comment is the target of the current action and false when a reply at
     * childIndex is. Menu, translation, delete and flag results all branch on it.
     */
    public Boolean isParentComment = Boolean.TRUE;
    /**
     * True while the editor holds an edit rather than a new reply. submitComment then calls
     * editReply, and onReplyAdded replaces the reply at childIndex instead of appending.
     */
    public Boolean isEditing = Boolean.FALSE;
    /**
     * Count sent as extra_comment_count by broadcastUpdate. onRepliesLoaded takes it from the
     * parent's comment count, and a parent delete takes it from the deleted comment.
     */
    public int replyCount;
    public int contentType;
    /**
     * True until the first bindComment call that is not an edit. While it is true, bindComment
     * runs the editor setup chosen by navigatedFrom, and showKeyboard toggles the keyboard by
     * window token instead of calling showSoftInput.
     */
    public boolean isFirstLoad = true;
    public GiphySelectionView giphySelectionView;
    public int pageNumber;
    public int notificationReplyId;
    /**
     * Holds one upload group built by uploadMediaThenComment. uploadMedia and setUploadedMediaList
     * read index 0, the upload dialog receives the list, and onMediaUploaded collects the media
     * ids from every entry.
     */
    public ArrayList<UploadMediaType> uploadTypes = new ArrayList<>();
    public ArrayList<Integer> uploadedMediaIds = new ArrayList<>();
    public UploadProgressDialog uploadDialog;
    public MediaPreviewAdapter mediaPreviewAdapter;
    public LinearLayoutManager photosLayoutManager;
    /**
     * Set when the user starts a touch scroll in the suggestions list and cleared once the next
     * page is requested, so each scroll gesture fetches at most one more page of people.
     */
    public boolean canLoadMore;
    /**
     * Page of the mention search. onQueryChanged resets it to 0, and onPeopleLoaded clears the
     * people list only when a result arrives for page 0.
     */
    public int page = 0;
    /**
     * Page of replies. Page 0 makes onRepliesLoaded clear the list and scroll to the bottom;
     * higher pages are added to the existing list.
     */
    public int replyPage = 0;
    public MorePhotosAdapter morePhotosAdapter;
    public UploadMediaType uploadType;
    public List<Person> people;
    public PeopleSuggestionAdapter peopleDatabase;
    /**
     * The mention query most recently received. The search term is its token string without the
     * first character.
     */
    public QueryToken queryToken;
    public SuggestionsView mentionEditor;
    public ListView suggestionsList;
    public GiphyMediaView giphyMediaView;
    /**
     * GIF attached to the draft, or null. It counts as content for the send button and goes into
     * the CommentRequest.
     */
    public GiphyMedia selectedGiphy;
    public boolean isAdminChecked;
    /**
     * Set by a reply like and cleared when a reply or an edit is sent. It marks the result as a like
     * update.
     */
    public boolean isUpdatingReply = false;
    /**
     * While true, onRepliesLoaded inserts each reply at index 0 instead of appending it. For a
     * page of r1, r2, r3 the list therefore starts r3, r2, r1, ahead of any replies loaded
     * earlier.
     */
    public boolean showFirstReplies = true;
    /**
     * Comma-joined ids of replies expanded with view more. onRepliesLoaded marks matching replies
     * as expanded again after a reload, and resetReplyPaging empties it on refresh.
     */
    public String viewedReplyIds = "";
    // True while this fragment sends its own update, so the receiver ignores it
    public boolean isReceiving = false;

    public BroadcastReceiver commentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One-element array so that the background lambda and the main-thread observer share
            // the reply index, which a captured local variable could not do.
            final int[] i = new int[1];
            // The action is captured here because onComplete runs later on the main thread. It is
            // an empty string when the intent is null, which makes onComplete do nothing.
            final String finalAction = intent != null ? intent.getAction() : "";
            // Parsing and list updates run on an io thread. onComplete then refreshes the views on
            // the main thread.
            Completable.fromAction(() -> {
                try {
                    if (!isReceiving && intent != null && intent.getAction() != null) {
                        if (intent.getAction().equalsIgnoreCase("action_comment_edited")) {
                            ArrayList<Comment> editedComments = intent.getParcelableArrayListExtra("extra_comment_list");
                            if (editedComments != null && editedComments.size() > 0) {
                                Comment comment = editedComments.get(0);
                                // Builds the display text of the incoming comment before it
                                // replaces the held one, so that bindComment renders it directly.
                                comment.buildText(getActivity(), comment.getText());
                                CommentRepliesFragment.this.comment = comment;
                            }
                        } else if (intent.getAction().equalsIgnoreCase("action_comment_reply_edited")) {
                            CommentReplies reply = intent.getParcelableExtra("extra_child_comment");
                            if (reply != null) {
                                reply.buildText(getActivity(), reply.getText());
                                // The extra defaults to -1 when it is absent. onComplete refreshes
                                // the list only when the stored index is above -1.
                                int replyIndex = intent.getIntExtra("child_comment_index", -1);
                                // The main comment in the intent replaces the held parent comment,
                                // so its counts and reply preview follow the edit.
                                comment = intent.getParcelableExtra("extra_main_comment");
                                i[0] = replyIndex;
                                // Replaces the reply in place only when the list has at least
                                // replyIndex + 1 items.
                                if (replies != null && replies.size() > replyIndex) {
                                    replies.set(i[0], reply);
                                }
                            }
                        }
                    }
                    // Cleared on every broadcast, whether it was handled or skipped.
                    isReceiving = false;
                } catch (Exception e) {
                    logException(e);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onComplete() {
                    // Any edit broadcast ends edit mode, even one this screen did not start.
                    isEditing = Boolean.FALSE;
                    try {
                        if (!TextUtils.isEmpty(finalAction)) {
                            AppUtils.hideKeyboard(getActivity());
                            if (intent.getAction().equalsIgnoreCase("action_comment_edited")) {
                                // Passing true rebinds the parent without re-running the editor
                                // setup that bindComment does on first load.
                                bindComment(true);
                            } else if (intent.getAction().equalsIgnoreCase("action_comment_reply_edited") && i[0] > -1) {
                                // The reply was replaced in the shared list on the io thread, so
                                // the whole adapter is refreshed here on the main thread.
                                replyAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    logException(e);
                }
            });
        }
    };

    /**
     * Packs every launch value into the argument bundle under the keys that onCreate reads back.
     * The commentedText argument, stored under comment_text, becomes commentText, which
     * bindComment puts in the editor when the screen opens for editing.
     */
    public static CommentRepliesFragment newInstance(int commentId, int contentId, int replyId, String commentText, boolean canComment, boolean canViewComment, boolean canLike, UserData commentedUser, int from, String navigatedFrom, String commentedText, int contentType, String postedUserImage, String postedUserName, int notificationReplyId, int pageNumber, Comment replyComment) {
        CommentRepliesFragment fragment = new CommentRepliesFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("comment_id", commentId);
        bundle.putInt("content_id", contentId);
        bundle.putInt("reply_id", replyId);
        bundle.putInt("notification_reply_id", notificationReplyId);
        bundle.putInt("page_number", pageNumber);
        bundle.putString("comment_title", commentText);
        bundle.putBoolean("extra_can_comment", canComment);
        bundle.putBoolean("extra_can_like", canLike);
        bundle.putBoolean("extra_can_view_comment", canViewComment);
        bundle.putParcelable("extra_user", commentedUser);
        // This becomes the comment field read in onCreate.
        bundle.putParcelable("extra_main_comment", replyComment);
        bundle.putInt("extra_from", from);
        bundle.putString("navigated_from", navigatedFrom);
        bundle.putString("comment_text", commentedText);
        bundle.putInt("CONTENT_TYPE", contentType);
        bundle.putString("posted_user_image", postedUserImage);
        bundle.putString("posted_user_name", postedUserName);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        // Initializes the tracker as a side effect each time the layout resource is requested.
        Tracker.instance.init(getContext(), "YOUR_APP_KEY", false);

        return LayoutRes.fragment_comment_reply;
    }

    /**
     * Flags the comment whose id onSortSelected stored in replyId. It passes 2 when the parent is
     * the target and 4 when a reply is, and the result arrives in onCommentFlagged.
     */
    @Override
    public void onFlagReason(String s) throws Exception {
        try {
            viewModel.flagComment(replyId, s, isParentComment ? 2 : 4);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Deletes the target chosen when the menu opened: the parent by its own id, or the reply at
     * childIndex under commentId. The result arrives in onCommentDeleted through observeDeletes.
     */
    @Override
    public void onDeleteConfirmed() {
        if (isParentComment) {
            viewModel.deleteComment(comment.getId());
        } else {
            viewModel.deleteReply(commentId, replies.get(childIndex).getId());
        }
    }

    @Override
    public void onCommentLike() {

    }

    @Override
    public Class<CommentViewModel> getViewModelClass() {
        return CommentViewModel.class;
    }

    /**
     * The factory reads the activity and its application, so the fragment must be attached when
     * the view model is created.
     */
    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return new CommentViewModelFactory(getActivity().getApplication(), getActivity());
    }

    /**
     * Theme and view setup errors are logged rather than thrown, so a failure in initViews leaves
     * the screen without the wiring that comes after the failing step.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.rootView6 = view;
        try {
            styling.ButtonStyler.applyTheme(getActivity());
        } catch (Exception e) {
            logException(e);
        }
        try {
            initViews();
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Copies the arguments into fields. The three permission flags default to true when absent,
     * and a missing int reads as 0.
     */
    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        commentId = getArguments().getInt("comment_id");
        contentId = getArguments().getInt("content_id");
        replyId = getArguments().getInt("reply_id");
        notificationReplyId = getArguments().getInt("notification_reply_id");
        pageNumber = getArguments().getInt("page_number");
        canComment = getArguments().getBoolean("extra_can_comment", true);
        canLike = getArguments().getBoolean("extra_can_like", true);
        canViewComment = getArguments().getBoolean("extra_can_view_comment", true);
        user = getArguments().getParcelable("extra_user");
        comment = getArguments().getParcelable("extra_main_comment");
        fromSource = getArguments().getInt("extra_from");
        navigatedFrom = getArguments().getString("navigated_from");
        postedUserImage = getArguments().getString("posted_user_image");
        postedUserName = getArguments().getString("posted_user_name");
        commentText = getArguments().getString("comment_text");
        contentType = getArguments().getInt("CONTENT_TYPE");
    }

    /**
     * The receiver registered here is unregistered in onDestroy. All observers are attached before the
     * first loadReplies call.
     */
    public final void initViews() throws Exception {
        // The view model receives the permissions and user before any observer or load call below
        // uses it.
        viewModel.init(fromSource, canComment, canViewComment, user);
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        swipeRefresh = rootView.findViewById(IdRes.swipLayout);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_comment_edited");
        intentFilter.addAction("action_comment_reply_edited");
        // Edits made on other screens arrive through this receiver. It stays registered until
        // onDestroy.
        broadcastManager.registerReceiver(commentUpdateReceiver, intentFilter);

        mainLayout = rootView.findViewById(IdRes.rel_main);
        likeLayout = rootView.findViewById(IdRes.rlLike);
        replyLayout = rootView.findViewById(IdRes.lin_reply_main);
        seeMoreButton = rootView.findViewById(IdRes.tvSeeMoreComments);
        seeMoreBottomButton = rootView.findViewById(IdRes.tvSeeMoreComment_bottom);
        replyButton = rootView.findViewById(IdRes.tvCommentReply);
        likeButton = rootView.findViewById(IdRes.tvCommentLike);
        likeIcon = rootView.findViewById(IdRes.ivLike);
        replyHeaderText = rootView.findViewById(IdRes.tvCommented_user_name);
        commentsRecycler = rootView.findViewById(IdRes.rv_comment);
        commentedUserTitle = rootView.findViewById(IdRes.tvCommentedUserTitle);
        editedLabel = rootView.findViewById(IdRes.tv_edited);
        mediaRecycler = rootView.findViewById(IdRes.rvCommentMedia);
        likeCountText = rootView.findViewById(IdRes.tvCommentLikeCount);
        replyCountText = rootView.findViewById(IdRes.tvReplyCount);
        commentTimeText = rootView.findViewById(IdRes.tvCommentTime);
        menuButton = rootView.findViewById(IdRes.ivMenusComment);
        likeCountLayout = rootView.findViewById(IdRes.lin_like_count);
        replyCountLayout = rootView.findViewById(IdRes.lin_reply_count);
        attachmentLayout = rootView.findViewById(IdRes.rel_attachment);
        progressBar6 = rootView.findViewById(IdRes.commentPb);
        editText = rootView.findViewById(IdRes.etComment);
        editorView = rootView.findViewById(IdRes.editor);
        scrollView = rootView.findViewById(IdRes.scrollView);
        scrollView.setNestedScrollingEnabled(false);
        suggestionsList = editorView.findViewById(IdRes.suggestions_list);
        chatLayout = rootView.findViewById(IdRes.rlChat);
        // The comment area stays invisible until bindComment has filled it in and made it visible.
        mainLayout.setVisibility(View.INVISIBLE);

        giphySelectionView = rootView.findViewById(IdRes.giphySelectionView);
        giphySelectionView.setGiphySelectionListener(this);

        giphyMediaView = rootView.findViewById(IdRes.giphyMediaView);

        commentTextView = rootView.findViewById(IdRes.expand_text_viewww);

        commentedUserNameText = rootView.findViewById(IdRes.tvCommentedUserName);
        userImage = rootView.findViewById(IdRes.ivCommentedUser);

        if (scrollView != null) {
            // Besides logging the direction, this listener pages in more replies when the view
            // reaches its bottom.
            scrollView.setOnScrollChangeListener(
                    new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            if (scrollY > oldScrollY) {
                                Utilities.e("Scroll DOWN", "Scroll DOWN");
                            }
                            if (scrollY < oldScrollY) {
                                Utilities.e("Scroll UP", "Scroll UP");
                            }

                            if (scrollY == 0) {
                                Utilities.e("TOP SCROLL", "TOP SCROLL");
                            }

                            // The bottom is reached when scrollY equals the content height minus
                            // the viewport height. For example, 2400 px of content in a 1600 px
                            // view reaches the bottom at scrollY 800.
                            if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                                Utilities.e("BOTTOM SCROLL", "BOTTOM SCROLL");
                                if (viewModel.hasMoreReplies()) {
                                    replyPage = replyPage + 1;
                                    viewModel.loadReplies(commentId, replyPage);
                                }
                            }
                        }
                    });
        }

        // A fresh list is created here and the same instance goes to the adapter. Every later
        // update mutates this instance.
        replies = new ArrayList<>();
        replyAdapter = new CommentRepliesAdapter<>();
        replyAdapter.init(replies, getActivity(), this, this, this, canComment, canLike);
        replyAdapter.setData(replies);
        replyAdapter.setActionListener(this);

        commentsRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentsRecycler.setLayoutManager(linearLayoutManager);
        // Nested scrolling is off, so the outer NestedScrollView does all scrolling and the
        // recycler lays out its full height. That is why paging is driven by the scroll view
        // listener above.
        commentsRecycler.setNestedScrollingEnabled(false);
        commentsRecycler.setAdapter(replyAdapter);

        commentedUserNameText.setOnClickListener(new ClickListenerWrapper(this));
        userImage.setOnClickListener(new ClickListenerWrapper(this));
        replyButton.setOnClickListener(new ClickListenerWrapper(this));
        likeButton.setOnClickListener(new ClickListenerWrapper(this));
        seeMoreButton.setOnClickListener(new ClickListenerWrapper(this));
        seeMoreBottomButton.setOnClickListener(new ClickListenerWrapper(this));
        menuButton.setOnClickListener(new ClickListenerWrapper(this));
        editorView.getIvSend().setOnClickListener(new ClickListenerWrapper(this));
        editorView.getIvCamera().setOnClickListener(new ClickListenerWrapper(this));
        editorView.getIvGif().setOnClickListener(new ClickListenerWrapper(this));
        likeCountLayout.setOnClickListener(new ClickListenerWrapper(this));
        // The editor starts empty, so send starts disabled. updateSendButton re-enables it once
        // text, files or a GIF exist.
        updateSendButton(false);

        editorView.getIvDeleteGph().setOnClickListener(view -> {
            onGiphyDeleteClicked(view);
        });

        attachmentLayout.setVisibility(View.VISIBLE);
        photosLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        editorView.getRvMorePhotos().setLayoutManager(photosLayoutManager);

        isAdminChecked = false;
        editorView.getSwitch_admin().setOnCheckedChangeListener((compoundButton, b) -> {
            onAdminSwitchChanged(compoundButton, b);
        });

        editorView.setQueryTokenReceiver(this);
        editorView.setSuggestionsListBuilder(new SuggestionsBuilder());
        mentionEditor = editorView;
        // Permission flags from the arguments decide whether the like and reply controls show at
        // all.
        if (canLike) {
            likeLayout.setVisibility(View.VISIBLE);
        } else {
            //Liking Functionality Disabled
            likeLayout.setVisibility(View.GONE);
        }
        if (canComment) {
            replyLayout.setVisibility(View.VISIBLE);
            chatLayout.setVisibility(View.VISIBLE);
            editorView.setVisibility(View.VISIBLE);
        } else {
            //Replies Functionality Disabled
            Toast.makeText(getActivity(), getActivity().getString(AppStrings.replies_has_disable), Toast.LENGTH_SHORT).show();
            replyLayout.setVisibility(View.GONE);
            chatLayout.setVisibility(View.GONE);
            editorView.setVisibility(View.GONE);
        }

        editText = rootView.findViewById(IdRes.etComment);
        people = new ArrayList<>();

        // Reattaches suggestions from an earlier search when this fragment instance already has
        // them.
        if (peopleDatabase != null) {
            editorView.onReceiveSuggestionsResult(peopleDatabase, "people-database");
        }

        // See onEditorTouch: touching the editor closes the GIF picker.
        editText.setOnTouchListener((view, motionEvent) -> {
            return onEditorTouch(view, motionEvent);
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 8);

        params.setMarginStart(Utilities.dpToPx(5, getResources()));
        params.setMarginEnd(Utilities.dpToPx(5, getResources()));

        commentTextView.setOnExpandListener(this::onTextExpanded, commentTextView.getId(), false);
        commentTextView.setOnTextClickListener(this, commentTextView.getId(), false);

        // Every observer is attached before the first loadReplies call below, so the first result
        // has a handler.
        observeLoadStates();
        observeErrors();
        observeRepliesList();
        observePeople();
        observeCommentChanges();
        observeReplyChanges();
        observeDeletes();
        observeFlagged();
        observeTranslation();

        // Without view permission no load is made, and the error view is shown instead.
        if (canViewComment) {
            viewModel.loadReplies(commentId, replyPage);
        } else {
            handleError(new ViewStateEvent(ErrorType.ERROR_VIEW));
        }

        swipeRefresh.setOnRefreshListener(this);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(getToolbarForegroundColor());
            swipeRefresh.setProgressBackgroundColorSchemeColor(getToolbarBackgroundColor());
        }
        // Pages the mention suggestions. The next page is fetched only after a touch scroll and
        // only when the last item is visible.
        suggestionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    canLoadMore = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (canLoadMore && viewModel.hasMoreUsers()) {
                    // For example, a first visible item of 3 with 7 visible items and 10 in total
                    // means the end has been reached.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        page = page + 1;
                        // The search term is the token string without its first character,
                        // matching the term used by onQueryChanged.
                        viewModel.searchUsers(queryToken.getTokenString().substring(1, queryToken.getTokenString().length()), page);
                        canLoadMore = false;
                    }
                }
            }
        });
    }

    public final void showProgress() {
        try {
            if (progressBar6 != null) {
                progressBar6.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void hideProgress() {
        try {
            if (progressBar6 != null) {
                progressBar6.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Drives the base class loader from the load state, while handleProgressState drives
     * progressBar6 from the separate progress state. States other than the two listed are ignored.
     */
    public final void handleLoadState(LoadingState state) throws Exception {
        switch (state) {
            case LOADING:
                // Skip the loader while the swipe refresh indicator is showing over loaded replies
                if (!shouldUseToast()) {
                    showLoader();
                } else if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                    showLoader();
                }
                break;
            case LOADING_COMPLETED:
                hideLoader();
                break;
            default:
                break;
        }
    }

    public final void handleProgressState(LoadingState state) throws Exception {
        switch (state) {
            case LOADING:
                showProgress();
                break;
            case LOADING_COMPLETED:
                hideProgress();
                break;
            default:
                break;
        }
    }

    /**
     * True once any replies are in the list. handleLoadState uses it to tell a first load from a
     * reload.
     */
    @Override
    public boolean shouldUseToast() {
        try {
            return replies != null && !replies.isEmpty();
        } catch (Exception e) {
            logException(e);
            return false;
        }
    }

    public void onStopRefresh() {

    }

    /**
     * Reopens the album picker with the current selection preselected, allowing multiple files up
     * to 6 and no camera. The result goes to onMediaSelected. An empty list does nothing, and
     * picker errors are dropped.
     */
    @Override
    public void onMediaListSelected(ArrayList<AlbumFile> result) {
        try {
            if (!result.isEmpty()) {
                PickerFactory.album(getContext())
                        .selectedFiles(result)
                        .camera(false)
                        .excludedItems(new ArrayList<>())
                        .filter(null)
                        .allowMultiple(true)
                        .startType(1)
                        .itemLimit(6)
                        .widget(Widget.newBuilder(NewPreferenceHelper.appContext).statusBarColor(Color.parseColor(toolbarBackgroundColorHex)).toolbarColor(Color.parseColor(menuBarColorHex)).navigationBarColor(Color.parseColor(toolbarForegroundColorHex)).build())
                        .showPreview(false)
                        .onResult(r -> onMediaSelected(r))
                        .onError(e -> ignoreMessage(e))
                        .start();
            }
        } catch (Exception e) {

        }
    }

    public void onFileDeselected(AlbumFile result) {

    }

    public void onBottomReached() {
        Utilities.e("onBottomReached", "onBottomReached");
    }

    public void onTopReached() {
        Utilities.e("onTopReached", "onTopReached");
    }

    @Override
    public void onPermissionDenied(int requestCode) {

    }

    /**
     * Records expansion on the comment only when the view reports status as false.
     */
    @Override
    public void onTextExpanded(int id, boolean status) {
        if (!status) {
            comment.setExpanded(true);
        }
    }

    /**
     * Toggles translation for the parent, when the id is the comment view's id, or otherwise for
     * the reply whose list index is that id. Showing a translation flips back to the original; an
     * uncached translation is requested from the server when online and not already pending; a
     * cached one is shown at once. The server result arrives in onTranslated, which reads the
     * isParentComment and childIndex values set here.
     */
    @Override
    public void onTextClicked(int id, boolean status) {
        if (id == commentTextView.getId()) {
            isParentComment = Boolean.TRUE;
            if (comment.isShowingTranslation()) {
                BaseModel<Comment> translationDTO = new BaseModel<>();
                comment.setShowTranslation(false);
                translationDTO.setData(comment);
                renderCommentText();
            } else if (TextUtils.isEmpty(comment.getTranslatedText())) {
                if (AppUtils.isNetworkAvailable(getContext())) {
                    if (!comment.isTranslationPending() && !comment.isTranslationPending()) {
                        // The parent is translated by commentId, whereas a reply below is
                        // translated by its own id.
                        viewModel.translateComment(contentId, commentId);
                    }
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(AppStrings.connection_issue), Toast.LENGTH_SHORT).show();
                }
            } else {
                BaseModel<Comment> translationDTO = new BaseModel<>();
                comment.setShowTranslation(true);
                translationDTO.setData(comment);
                renderCommentText();
            }
        } else {
            Utilities.e("tvCommentChild", "tvCommentChild clicked");

            isParentComment = Boolean.FALSE;
            // Stored so that onTranslated can apply the server result to this reply later.
            childIndex = id;
            if (replies.get(id).isShowingTranslation()) {
                replies.get(childIndex).setShowTranslation(false);
                replyAdapter.notifyItemChanged(childIndex, "message-no-action-giphy");
            } else if (TextUtils.isEmpty(replies.get(childIndex).getTranslatedText())) {
                if (AppUtils.isNetworkAvailable(getContext())) {
                    if (!replies.get(childIndex).isTranslationPending() && !replies.get(childIndex).isTranslationPending()) {
                        viewModel.translateComment(contentId, replies.get(childIndex).getId());
                    }
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(AppStrings.connection_issue), Toast.LENGTH_SHORT).show();
                }
            } else {
                replies.get(childIndex).setShowTranslation(true);
                replyAdapter.notifyItemChanged(childIndex, "message-no-action-giphy");
            }
        }
    }

    /**
     * Opens media full screen. For isReply, mediaPosition is the index of the reply in replies.
     * Otherwise the media come from the parent's preview adapter. A single video opens the video
     * player; any other non-empty set is converted to viewer items and opened at position.
     */
    @Override
    public void onMediaClicked(int position, View view, String from, int mediaPosition, int parentPosition) {
        if (from.equalsIgnoreCase("isReply")) {
            try {
                // A single item takes the video player path only when it is a video. A single
                // photo falls through to the image viewer.
                if (replies.get(mediaPosition).getMedia() != null && replies.get(mediaPosition).getMedia().size() == 1) {
                    if (replies.get(mediaPosition).getMedia().get(0).isVideo()) {
                        VideoPlayerActivity.launch(rootView.getContext(), replies.get(mediaPosition).getMedia().get(0).getVideoUrl());
                    } else {
                        ArrayList<com.cybenex.dragtodismiss.MediaData> mediaData = new ArrayList<>();
                        for (int j = 0; j < replies.get(mediaPosition).getMedia().size(); j++) {
                            com.cybenex.dragtodismiss.MediaData dTdMediaData = new com.cybenex.dragtodismiss.MediaData();
                            dTdMediaData.setUrl(replies.get(mediaPosition).getMedia().get(j).getUrl());
                            dTdMediaData.setThumbnailUrl(replies.get(mediaPosition).getMedia().get(j).getThumbnailUrl());
                            if (replies.get(mediaPosition).getMedia().get(j).isVideo()) {
                                dTdMediaData.setVideo(true);
                                dTdMediaData.setVideoUrl(replies.get(mediaPosition).getMedia().get(j).getVideoUrl());
                            }
                            mediaData.add(dTdMediaData);
                        }
                        // Both branches launch the same viewer; they differ only in how the
                        // activity is obtained.
                        if (mediaData.size() > 1) {
                            DragToDismissActivity.launch((FragmentActivity) getContext(), mediaData, replies.get(mediaPosition).getId(), position, view);
                        } else {
                            DragToDismissActivity.launch(getActivity(), mediaData, replies.get(mediaPosition).getId(), position, view);
                        }
                    }
                } else if (replies.get(mediaPosition).getMedia() != null && !replies.get(mediaPosition).getMedia().isEmpty()) {
                    ArrayList<com.cybenex.dragtodismiss.MediaData> mediaData = new ArrayList<>();
                    for (int j = 0; j < replies.get(mediaPosition).getMedia().size(); j++) {
                        com.cybenex.dragtodismiss.MediaData dTdMediaData = new com.cybenex.dragtodismiss.MediaData();
                        dTdMediaData.setUrl(replies.get(mediaPosition).getMedia().get(j).getUrl());
                        dTdMediaData.setThumbnailUrl(replies.get(mediaPosition).getMedia().get(j).getThumbnailUrl());
                        if (replies.get(mediaPosition).getMedia().get(j).isVideo()) {
                            dTdMediaData.setVideo(true);
                            dTdMediaData.setVideoUrl(replies.get(mediaPosition).getMedia().get(j).getVideoUrl());
                        }
                        mediaData.add(dTdMediaData);
                    }
                    if (mediaData.size() > 1) {
                        DragToDismissActivity.launch(getActivity(), mediaData, replies.get(mediaPosition).getId(), position, view);
                    } else {
                        DragToDismissActivity.launch(getActivity(), mediaData, replies.get(mediaPosition).getId(), position, view);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The parent's media are read back from the adapter built in bindAttachments. The list
            // stays empty when no adapter exists yet.
            ArrayList<MediaData> mediaDTO = new ArrayList<>();
            if (mediaPreviewAdapter != null) {
                mediaDTO = mediaPreviewAdapter.getItems();
            }
            try {
                if (mediaDTO != null && mediaDTO.size() == 1) {
                    if (mediaDTO.get(0).isVideo()) {
                        VideoPlayerActivity.launch(getContext(), mediaDTO.get(0).getVideoUrl());
                    } else {
                        ArrayList<com.cybenex.dragtodismiss.MediaData> mediaData = new ArrayList<>();
                        for (int j = 0; j < mediaDTO.size(); j++) {
                            com.cybenex.dragtodismiss.MediaData dTdMediaData = new com.cybenex.dragtodismiss.MediaData();
                            dTdMediaData.setUrl(mediaDTO.get(j).getUrl());
                            dTdMediaData.setThumbnailUrl(mediaDTO.get(j).getThumbnailUrl());
                            if (mediaDTO.get(j).isVideo()) {
                                dTdMediaData.setVideo(true);
                                dTdMediaData.setVideoUrl(mediaDTO.get(j).getVideoUrl());
                            }
                            mediaData.add(dTdMediaData);
                        }

                        DragToDismissActivity.launch((FragmentActivity) getContext(), mediaData, comment.getId(), position, view);
                    }
                } else if (mediaDTO != null && !mediaDTO.isEmpty()) {
                    ArrayList<com.cybenex.dragtodismiss.MediaData> mediaData = new ArrayList<>();
                    for (int j = 0; j < mediaDTO.size(); j++) {
                        com.cybenex.dragtodismiss.MediaData dTdMediaData = new com.cybenex.dragtodismiss.MediaData();
                        dTdMediaData.setUrl(mediaDTO.get(j).getUrl());
                        dTdMediaData.setThumbnailUrl(mediaDTO.get(j).getThumbnailUrl());
                        if (mediaDTO.get(j).isVideo()) {
                            dTdMediaData.setVideo(true);
                            dTdMediaData.setVideoUrl(mediaDTO.get(j).getVideoUrl());
                        }
                        mediaData.add(dTdMediaData);
                    }
                    DragToDismissActivity.launch((FragmentActivity) getContext(), mediaData, comment.getId(), position, view);
                }
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * The label tells which GIF was tapped. onGiphySelected binds the draft preview with
     * action_comment_edited, so that label opens the draft GIF, and any other label opens the
     * parent comment's GIF.
     */
    @Override
    public void onGiphyClicked(String label, int type, int position, View view, String url) {
        isParentComment = Boolean.TRUE;
        AppUtils.hideKeyboard(getActivity());
        DragToDismissGiphyActivity.launch(getActivity(), (label.equalsIgnoreCase("action_comment_edited") ? selectedGiphy : comment.getGiphy()).getId());
    }

    /**
     * Returns the bucket name at once and runs the search 2 ms later on the main looper. The
     * matches arrive through observePeople. The bucket name must match the one passed to
     * onReceiveSuggestionsResult.
     */
    @Override
    public List<String> onQueryReceived(QueryToken queryToken) {
        List<String> buckets = new ArrayList<>();
        final Handler handler = new Handler(Looper.getMainLooper());
        buckets.add("people-database");
        handler.postDelayed(() -> onQueryChanged(queryToken), 2);
        return buckets;
    }

    /**
     * Handles the menu built by showMenu, whose item ids are Action ordinals. Edit opens the edit
     * dialog with the parent and, for a reply, its index and data. Delete asks for confirmation
     * and then continues in onDeleteConfirmed. Flag opens the reason dialog unless the target is
     * already flagged.
     */
    @Override
    public void onSortSelected(Sort sort, int position) {
        // Edit mode is cleared first and set again only when an edit is actually started.
        isEditing = Boolean.FALSE;
        if (sort.getId() == SocialFeedView.Action.EDIT.ordinal()) {
            if (canComment) {
                isEditing = Boolean.TRUE;
                Bundle bundle = new Bundle();
                bundle.putInt("content_id", contentId);
                bundle.putParcelable("parent_comment", comment);
                if (isParentComment) {
                    bundle.putString("navigated_from", "parent_comment");
                } else {
                    bundle.putString("navigated_from", "child_comment");
                    // The dialog needs the reply index as well as the reply so that the edited
                    // result can be placed at the same position.
                    bundle.putInt("child_comment_index", childIndex);
                    bundle.putParcelable("child_comment", replies.get(childIndex));
                }
                bundle.putInt("CONTENT_TYPE", contentType);
                EditCommentDialog.newInstanceWithListener(bundle, this).show(getActivity().getSupportFragmentManager(), EditCommentDialog.class.getName());
            } else {
                //Editing Comments Functionality Disabled
                Toast.makeText(getActivity(), getActivity().getString(AppStrings.editing_has_disable), Toast.LENGTH_SHORT).show();
            }
        } else if (sort.getId() == SocialFeedView.Action.DELETE.ordinal()) {
            // The message text depends on whether the parent or a reply is being deleted.
            new DeleteConfirmDialog(getActivity(), getContext().getResources().getString(AppStrings.delete), isParentComment ? getContext().getString(AppStrings.want_to_delete_comment) : getContext().getString(AppStrings.delete_reply), this).show();
        } else if (sort.getId() == SocialFeedView.Action.FLAG.ordinal()) {
            boolean isFlagged;

            if (isParentComment) {
                isFlagged = comment.isFlagged();
                // Overwrites replyId with the target of the flag. onFlagReason sends this
                // id.
                replyId = comment.getId();
            } else {
                isFlagged = replies.get(childIndex).isFlagged();
                replyId = replies.get(childIndex).getId();
            }
            if (!isFlagged) {
                FlagCommentDialog dialog = FlagCommentDialog.newInstance(ReportType.COMMENT);
                dialog.setListener(this);
                dialog.show(getActivity().getSupportFragmentManager(), FlagCommentDialog.class.getName());
            } else {
                Toast.makeText(getContext(), getContext().getString(AppStrings.comment_already_flagged), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The name and avatar fall through to the last branch and open the author's profile. Every
     * other control is matched by identity.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == replyButton) {
            editText.setText("");
            // Posted so that the editor opens after the pending layout pass.
            scrollView.post(() -> showEditor());
        } else if (view == likeButton) {
            LikeRequest request = new LikeRequest();
            // Requests the opposite of the current like state.
            request.setLike(!comment.isLiked());
            viewModel.likeComment(comment, contentId, commentId, request);
            chatLayout.setVisibility(View.VISIBLE);
        } else if (view == seeMoreButton) {
            showFirstReplies = true;
            if (viewModel.hasMoreReplies()) {
                replyPage = replyPage + 1;
                viewModel.loadReplies(commentId, replyPage);
            }
        } else if (view == editorView.getIvGif()) {
            AppUtils.hideKeyboard(getActivity());
            editorView.getIvCamera().setVisibility(View.GONE);
            giphySelectionView.show("child_comment");
        } else if (view == seeMoreBottomButton) {
            showFirstReplies = true;
            if (viewModel.hasMoreReplies()) {
                replyPage = replyPage + 1;
                viewModel.loadReplies(commentId, replyPage);
            }
        } else if (view != commentedUserNameText && view != userImage) {
            if (view == menuButton) {
                try {
                    isParentComment = Boolean.TRUE;
                    showMenu(comment, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (view == editorView.getIvSend()) {
                // Send is refused when the trimmed text is empty and there is neither a file nor a
                // GIF. Text over 1000 trimmed characters is refused with a length message.
                if (editText.getText().toString().trim().length() == 0 && selectedFiles.size() == 0 && selectedGiphy == null) {
                    Toast.makeText(getActivity(), getString(AppStrings.enter_comment), Toast.LENGTH_SHORT).show();
                } else if (editText.getText().toString().trim().length() > 1000) {
                    String message = getString(AppStrings.error_length, getString(AppStrings.comment), 1000);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                } else {
                    // Send is disabled before the request so a second tap cannot submit twice.
                    // onReplyAdded, or a failed upload URL request, recomputes it afterwards.
                    editorView.getIvSend().setEnabled(false);
                    editorView.setSendEnabled(false);
                    // With files attached, the upload runs first. submitComment is then called
                    // from onMediaUploaded with the uploaded media ids.
                    if (selectedFiles != null && selectedFiles.size() > 0) {
                        try {
                            uploadMediaThenComment();
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                    } else {
                        submitComment(null);
                    }
                }
            } else if (view == editorView.getIvCamera()) {
                // Clears any draft GIF before picking photos, because a GIF and files are not
                // offered together in the editor.
                selectedGiphy = null;
                editorView.getGphSelectedMediaView().setItemAvailble(false);
                giphySelectionView.setVisibility(View.GONE);
                AppUtils.hideKeyboard(getActivity());
                openCamera();
            } else if (view == likeCountLayout) {
                // Label 35 makes openLikesList use the parent comment's id and like state.
                openLikesList(35);
            }
        } else if (!comment.isPostedAsAdmin()) {
            AppUtils.openProfile(getActivity(), comment.getUser().getId(), false, comment.getUser());
        }
    }

    /**
     * Shows the input bar and keyboard and leaves edit mode, so the next send adds a reply.
     */
    public final void showEditor() {
        chatLayout.setVisibility(View.VISIBLE);
        showKeyboard();
        isEditing = Boolean.FALSE;
    }

    /**
     * On first load the keyboard is toggled with the window token; afterwards it is shown for the
     * editor directly. Focus is requested in both cases.
     */
    public final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isFirstLoad) {
            imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        } else {
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
        editText.requestFocus();
    }

    /**
     * Hides the picker and camera button, stores the chosen GIF as selectedGiphy and shows it in
     * the draft preview. The action_comment_edited label used here is the one onGiphyClicked
     * recognises as the draft GIF.
     */
    @Override
    public void onGiphySelected(String label, Media gifItem) {
        giphySelectionView.setVisibility(View.GONE);
        editorView.getIvCamera().setVisibility(View.GONE);
        editorView.getRlGphSelected().setVisibility(View.VISIBLE);

        selectedGiphy = new GiphyMedia();
        selectedGiphy.setLabel(label);
        selectedGiphy.setGiphyId(gifItem.getId());
        selectedGiphy.setUrl(MediaUtils.getMediaUrl(gifItem));

        editorView.getGphSelectedMediaView().setVisibility(View.VISIBLE);

        editorView.getGphSelectedMediaView().bind(selectedGiphy, "action_comment_edited", 0, 0, this, true);
        // Recomputes send. It becomes enabled because selectedGiphy is now set.
        updateSendButton(false);
    }

    public void onItemSelected() {

    }

    public void onItemSelectedPosition(int position) {

    }

    @Override
    public void onRetry() {

    }

    public void onRetry2() {

    }

    /**
     * Resets to page 0 so that onRepliesLoaded clears the list. resetReplyPaging also forgets
     * expanded replies before the reload.
     */
    @Override
    public void onRefresh() {
        replyPage = 0;
        resetReplyPaging();
        if (canViewComment) {
            viewModel.loadReplies(commentId, replyPage);
        }
    }

    /**
     * Called through the upload dialog once the files are stored. It gathers the media ids of
     * every upload group into one list, cleared first so a previous send adds nothing, and sends
     * the reply. For example, one group with ids 7 and 9 sends [7, 9].
     */
    @Override
    public void onMediaUploaded(UploadType type, List<UploadedMedia> files) {
        uploadDialog.dismiss();
        uploadedMediaIds.clear();
        for (int i = 0; i < uploadTypes.size(); i++) {
            for (int j = 0; j < uploadTypes.get(i).getMediaIds().size(); j++) {
                uploadedMediaIds.add(uploadTypes.get(i).getMediaIds().get(j));
            }
        }
        submitComment(uploadedMediaIds);
    }

    /**
     * Removes the file by position from selectedFiles and by object from selectedAlbumFiles, then
     * rebuilds the thumbnail adapter. When the last file goes, the strip hides, the GIF button
     * returns and send is recomputed.
     */
    @Override
    public void onMediaRemoved(int position, AlbumFile file) {
        if (selectedAlbumFiles != null && selectedAlbumFiles.size() > 0) {
            selectedFiles.remove(position);
            selectedAlbumFiles.remove(file);
            morePhotosAdapter = new MorePhotosAdapter(this, selectedAlbumFiles);
            morePhotosAdapter.notifyDataSetChanged();
            editorView.getRvMorePhotos().setAdapter(morePhotosAdapter);
        }

        if (selectedAlbumFiles != null && selectedAlbumFiles.size() == 0) {
            editorView.getRvMorePhotos().setVisibility(View.GONE);
            updateSendButton(false);
            editorView.getIvGif().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the request from the admin switch, the media ids, the draft GIF, the text and the
     * mentions, then edits or adds depending on isEditing. The result arrives in onReplyAdded.
     */
    public final void submitComment(ArrayList<Integer> integers) {
        CommentRequest request = new CommentRequest();
        request.setAsAdmin(editorView.getSwitch_admin().isChecked());
        if (integers != null && integers.size() > 0) {
            request.setMediaIds(integers);
        }
        if (selectedGiphy != null) {
            request.setGiphy(selectedGiphy);
        }

        // Blank text is sent as null, so a reply can carry only media or a GIF.
        if (editText.getRawText().trim().equalsIgnoreCase("")) {
            request.setText(null);
        } else {
            request.setText(editText.getRawText().trim());
        }
        // Mentions are collected in a map keyed by user id, so a user mentioned twice is sent
        // once, with offsets reset to 0. Taking the values from a HashMap does not keep the order
        // in which they were typed.
        if (editText.getMentionedUsers() != null && !editText.getMentionedUsers().isEmpty()) {
            HashMap<Object, MentionedUser> map = new HashMap<>();
            for (MentionedUser item : editText.getMentionedUsers()) {
                item.setOffset(0);
                map.put(item.getUserId(), item);
            }
            List<MentionedUser> users = new ArrayList<>(map.values());
            request.setMentions(users);
        }
        // isUpdatingReply is cleared first so onReplyAdded applies the edit or appends the new
        // reply, not only a like's fields. Editing sends replyId.
        isUpdatingReply = false;
        if (isEditing) {
            viewModel.editReply(contentId, commentId, replyId, request);
        } else {
            viewModel.addReply(contentId, commentId, request);
        }
    }

    /**
     * Clears the draft GIF and brings the camera button back.
     */
    @Override
    public void onGiphyRemoved() {
        editorView.getIvCamera().setVisibility(View.VISIBLE);
        selectedGiphy = null;
        editorView.getGphSelectedMediaView().setItemAvailble(false);
    }

    /**
     * Unlike onGiphyRemoved, this also hides the preview container and recomputes send.
     */
    public final void onGiphyDeleteClicked(View view) {
        editorView.getIvCamera().setVisibility(View.VISIBLE);
        selectedGiphy = null;
        editorView.getGphSelectedMediaView().setItemAvailble(false);
        editorView.getRlGphSelected().setVisibility(View.GONE);
        updateSendButton(false);
    }

    /**
     * Dispatches actions from a reply row. childIndex is set first so that the asynchronous result
     * of any action is applied to this reply.
     */
    @Override
    public void onChildCommentAction(int replyIndex, String action) {
        childIndex = replyIndex;
        if (action.equalsIgnoreCase("onLikeChildComment")) {
            LikeRequest request = new LikeRequest();
            request.setLike(!replies.get(replyIndex).isLiked());
            // Marks the coming result as a like, so onReplyAdded copies only the like count and
            // state and keeps the draft.
            isUpdatingReply = true;
            viewModel.likeReply(replies.get(replyIndex), contentId, replies.get(replyIndex).getId(), request);
        } else if (action.equalsIgnoreCase("onReplyChildComment")) {
            isEditing = Boolean.FALSE;
            // Starts a new reply, not an edit, prefilled with a mention of the reply's author.
            mentionReply(replies.get(replyIndex));
            showKeyboard();
        } else if (action.equalsIgnoreCase("onMenuChildComment")) {
            try {
                isParentComment = Boolean.FALSE;
                showMenu(comment, replyIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equalsIgnoreCase("onTranslationChildComment")) {
            isParentComment = Boolean.FALSE;
            BaseModel<CommentReplies> translationDTO = new BaseModel<>();

            if (replies.get(childIndex).isShowingTranslation()) {
                replies.get(childIndex).setShowTranslation(false);
                replyAdapter.notifyItemChanged(childIndex, "message-no-action-giphy");
            } else {
                if (TextUtils.isEmpty(replies.get(childIndex).getTranslatedText())) {
                    if (AppUtils.isNetworkAvailable(getContext())) {
                        if (!replies.get(childIndex).isTranslationPending() && !replies.get(childIndex).isTranslationPending()) {
                            viewModel.translateComment(contentId, replies.get(childIndex).getId());
                        }
                    } else {
                        Toast.makeText(getContext(), getContext().getResources().getString(AppStrings.connection_issue), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    replies.get(childIndex).setShowTranslation(true);
                    replyAdapter.notifyItemChanged(childIndex, "message-no-action-giphy");
                }
            }
        } else if (action.equalsIgnoreCase("onLikeCountChildComment")) {
            // openLikesList reads replyId for any label other than 35, so it is set before label
            // 36 is passed.
            replyId = replies.get(replyIndex).getId();
            openLikesList(36);
        } else if (action.equalsIgnoreCase("onViewMoreChildComment")) {
            // For example, "" becomes ",42" and then ",42,57" as replies 42 and 57 are expanded.
            viewedReplyIds = viewedReplyIds + ("," + String.valueOf(replies.get(replyIndex).getId()));
            replies.get(replyIndex).setViewMore(true);
            replyAdapter.notifyItemChanged(childIndex, "message-no-action-giphy");
        } else if (action.equalsIgnoreCase("onGiphyChildComment")) {
            isParentComment = Boolean.FALSE;
            AppUtils.hideKeyboard(getActivity());
            DragToDismissGiphyActivity.launch(getActivity(), replies.get(childIndex).getGiphy().getId());
        }
        // A separate check outside the chain above, evaluated after it for every action.
        if (action.equalsIgnoreCase("onUser")) {
            if (!replies.get(replyIndex).isPostedAsAdmin()) {
                AppUtils.openProfile(getActivity(), replies.get(replyIndex).getUser().getId(), false, replies.get(replyIndex).getUser());
            }
        }
    }

    /**
     * Only the GIF action is handled here. It opens the GIF of the reply at position.
     */
    @Override
    public void onCommentAction(int position, String action) {
        if (action.equalsIgnoreCase("onGiphyChildComment")) {
            isParentComment = Boolean.FALSE;
            AppUtils.hideKeyboard(getActivity());
            DragToDismissGiphyActivity.launch(getActivity(), replies.get(position).getGiphy().getId());
        }
    }

    /**
     * Stores the token and restarts paging at 0, so onPeopleLoaded replaces the people list. A
     * one-character token does not search; a token "xab" searches for "ab".
     */
    public final void onQueryChanged(QueryToken queryToken) {
        this.queryToken = queryToken;
        page = 0;
        if (queryToken.getTokenString().length() > 1) {
            viewModel.searchUsers(this.queryToken.getTokenString().substring(1, this.queryToken.getTokenString().length()).trim(), page);
        }
    }

    /**
     * Mirrors the switch in isAdminChecked. submitComment reads the switch itself.
     */
    public final void onAdminSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            isAdminChecked = true;
        } else {
            isAdminChecked = false;
        }
    }

    /**
     * Returning false lets the touch still reach the text field for focus and cursor placement.
     */
    public final boolean onEditorTouch(View view, MotionEvent motionEvent) {
        giphySelectionView.setVisibility(View.GONE);
        return false;
    }

    /**
     * Sends the current parent state to other screens as action_comment_reply_update. The parent's
     * replies are cut down to the last reply as a preview, and replyId is set to that reply's id.
     * The code is put under the action_comment_edited key, and code 33 swaps in deletedComment
     * because comment is null after a parent delete.
     */
    public final void broadcastUpdate(int action, Boolean isWished) throws Exception {
        if (comment != null) {
            if (replies.size() > 0) {
                ArrayList<CommentReplies> replieslist = new ArrayList<>();
                // For example, replies a, b, c leave the parent holding only c. onRepliesLoaded
                // later uses this single preview when it meets c's id.
                replieslist.add(0, replies.get(replies.size() - 1));
                replyId = replies.get(replies.size() - 1).getId();
                comment.setReplies(replieslist);
            } else {
                comment.setReplies(null);
            }
        }
        isReceiving = false;
        Intent intent = new Intent("action_comment_reply_update");
        if (comment != null) {
            intent.putExtra("extra_main_comment", comment);
        }
        intent.putExtra("extra_content_id", contentId);
        if (isWished != null) {
            intent.putExtra("isWished", isWished);
        }
        intent.putExtra("extra_comment_count", replyCount);
        intent.putExtra("extra_main_comment_id", commentId);
        intent.putExtra("action_comment_edited", action);
        // Added after the earlier extra with the same key, so this value replaces it.
        if (action == 33) {
            intent.putExtra("extra_main_comment", deletedComment);
        }
        broadcastManager.sendBroadcast(intent);
    }

    public final void scrollToFirstPageAgain() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Posted so that the scroll runs after the adapter has laid out a newly added reply.
     */
    public final void scrollToLastReply() {
        scrollView.post(() -> scrollToFirstPageAgain());
    }

    public final void scrollToFirstPage() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * Always unchecks the switch. The comment-as-admin row and its divider show only when status
     * is true.
     */
    public final void setAdminSwitch(Boolean status) {
        if (status) {
            editorView.getSwitch_admin().setChecked(false);
            editorView.getRel_comment_as_admin().setVisibility(View.VISIBLE);
            editorView.getView_divider_admin().setVisibility(View.VISIBLE);
        } else {
            editorView.getSwitch_admin().setChecked(false);
            editorView.getRel_comment_as_admin().setVisibility(View.GONE);
            editorView.getView_divider_admin().setVisibility(View.GONE);
        }
    }

    /**
     * True forces send on. Otherwise send is on when any of trimmed text, attached files or a GIF
     * exists, and off when all three are absent.
     */
    public final void updateSendButton(Boolean isPhotoAdded) {
        if (isPhotoAdded) {
            editorView.getIvSend().setEnabled(true);
            editorView.setSendEnabled(true);
        } else {
            if ((editText.getText().toString().trim().length() == 0) && (selectedFiles.size() == 0) && (selectedGiphy == null)) {
                editorView.getIvSend().setEnabled(false);
                editorView.setSendEnabled(false);
            } else {
                editorView.getIvSend().setEnabled(true);
                editorView.setSendEnabled(true);
            }
        }
    }

    /**
     * Numbers the files from 1 in list order, so three files get 1, 2 and 3.
     */
    public final void renumberAlbumFiles() {
        for (int i = 0; i < selectedFiles.size(); i++) {
            AlbumFile albumFile = selectedFiles.get(i);
            albumFile.setIndex(i + 1);
            selectedFiles.set(i, albumFile);
        }
    }

    /**
     * Builds one upload group from the attached files and requests upload URLs for it through
     * uploadMedia(0, ...). When no local path remains, nothing is requested.
     */
    public final void uploadMediaThenComment() throws Exception {
        if (uploadTypes != null) {
            uploadTypes.clear();
        }

        UploadMediaType commentUploadType = new UploadMediaType(UploadType.CONTENTCOMMENT, getString(AppStrings.media));

        ArrayList<String> paths = new ArrayList<>();
        if (selectedFiles != null) {
            for (int i = 0; i < selectedFiles.size(); i++) {
                // Paths that contain http are skipped and only the others are uploaded. For two
                // files, one on the device and one whose path contains http, only the first is
                // uploaded.
                if (!selectedFiles.get(i).getPath().contains("http")) {
                    paths.add(selectedFiles.get(i).getPath());
                }
            }
        }
        if (uploadTypes != null && !paths.isEmpty()) {
            try {
                commentUploadType.setPaths(paths);
                uploadTypes.add(commentUploadType);
                if (uploadTypes != null) {
                    try {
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

    /**
     * Uses the base class picker for images and video.
     */
    public void openCamera() {
        try {
            pickMedia(this, true, PickVisualMedia.ImageAndVideo.INSTANCE);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Replaces the whole selection with the picker result and refreshes the thumbnail strip. An
     * empty result changes nothing.
     */
    public final void onMediaSelected(ArrayList<AlbumFile> r) {
        try {
            if (!r.isEmpty()) {
                renumberAlbumFiles();
                selectedFiles.clear();
                selectedFiles.addAll(r);
                setMediaFiles(selectedFiles);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ignoreSubscription(Disposable disposable) throws Exception {

    }

    public static void ignoreMessage(String e) {

    }

    /**
     * Rebuilds the thumbnail strip from r. With files, the GIF button hides and send is forced on;
     * with none, the GIF button returns and send is recomputed. The strip is made visible in both
     * cases.
     */
    public final void setMediaFiles(ArrayList<AlbumFile> r) throws Exception {
        try {
            uploadType = new UploadMediaType(UploadType.CONTENT, UploadType.MEDIA_GALLERY, getString(AppStrings.media));
            selectedAlbumFiles = new ArrayList<>();
            if (r != null && r.size() > 0) {
                editorView.getIvGif().setVisibility(View.GONE);
                updateSendButton(true);
                selectedAlbumFiles.addAll(r);
            } else {
                updateSendButton(false);
                editorView.getIvGif().setVisibility(View.VISIBLE);
            }
            morePhotosAdapter = new MorePhotosAdapter(this, selectedAlbumFiles);
            morePhotosAdapter.notifyDataSetChanged();
            editorView.getRvMorePhotos().setAdapter(morePhotosAdapter);
            editorView.getRvMorePhotos().setVisibility(View.VISIBLE);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * The dialog receives uploadTypes, which now carry the signed URLs, and this fragment as its
     * listener, through which onMediaUploaded is called.
     */
    public final void showReplyDialog2() {
        try {
            uploadDialog = new UploadProgressDialog((AppCompatActivity) getActivity(), uploadTypes, this);
            uploadDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the upload dialog as completed when one exists.
     */
    public void dismissReplyDialog() {
        if (uploadDialog != null) {
            uploadDialog.setCompleted(true);
        }
    }

    /**
     * Requests pre-signed upload URLs for the group at postition, naming each file by its last
     * path segment. On success the URLs and ids are stored and the upload dialog opens; on failure
     * a connection message shows and send is recomputed so the user can try again.
     */
    public void uploadMedia(int postition, String type) throws Exception {
        String[] fileName = new String[uploadTypes.get(postition).getPaths().size()];
        for (int i = 0; i < uploadTypes.get(postition).getPaths().size(); i++) {
            // For example, a path ending /x/IMG_1.jpg gives the file name IMG_1.jpg.
            List<String> items = Arrays.asList(uploadTypes.get(postition).getPaths().get(i).split("/"));
            if (items.size() > 0) {
                fileName[i] = items.get(items.size() - 1);
            }
        }
        UploadRequest uploadRequest = new UploadRequest();
        uploadRequest.setMediaType(type);
        uploadRequest.setCategory(uploadTypes.get(postition).getType().getValue());
        uploadRequest.setFileNames(Arrays.asList(fileName));
        // The network call runs on an io thread and its result is handled on the main thread. The
        // subscription is kept in DisposableManager.
        ApiClient.getInstance().generatePreSignedMediaURL(uploadRequest)
                .doOnSubscribe(disposable -> ignoreSubscription(disposable))
                .doOnComplete(() -> ignoreCompletion())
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
                        if (listBaseModel != null && listBaseModel.getData() != null) {
                            try {
                                setUploadedMediaList(listBaseModel.getData());
                                showReplyDialog2();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Send was disabled when the send tap started, so it has to be recomputed
                    // here.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), getContext().getResources().getString(AppStrings.connection_issue), Toast.LENGTH_SHORT).show();
                        updateSendButton(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Stores the URL and id of each uploaded file on the first upload group, in file order. For
     * two paths and responses with ids 11 and 12, the group gets media ids [11, 12].
     */
    public final void setUploadedMediaList(List<UploadedMediaResponse> items) {
        ArrayList<String> mediaLinks = new ArrayList<>();
        ArrayList<Integer> mediaIds = new ArrayList<>();
        // Lists are filled only when the server returns one entry per path. Otherwise empty lists
        // are stored.
        if (uploadTypes.get(0).getPaths().size() == items.size()) {
            for (int i = 0; i < uploadTypes.get(0).getPaths().size(); i++) {
                uploadTypes.get(0).setUrl(items.get(i).getUrl());
                uploadTypes.get(0).setMediaId(items.get(i).getId());
                mediaLinks.add(items.get(i).getUrl());
                mediaIds.add(items.get(i).getId());
            }
        }
        uploadTypes.get(0).setMediaIds(mediaIds);
        uploadTypes.get(0).setSignedUrls(mediaLinks);
    }

    /**
     * Builds the menu for the parent, when position is -1, or for the reply at position. The
     * user's own comment gets delete and edit, and anyone else's gets flag. Item ids are Action
     * ordinals that onSortSelected compares against.
     */
    public final void showMenu(Comment comment, int position) throws Exception {
        try {
            AppUtils.hideKeyboard(getActivity());
            ArrayList<Sort> sortItems = new ArrayList<>();
            int userID;
            if (position >= 0) {
                userID = replies.get(position).getUser().getId();
            } else {
                userID = comment.getUser().getId();
            }

            // Ownership is decided by comparing the author's id with the stored user id.
            if (userID == NewPreferenceHelper.getUserId(getContext())) {
                Sort deleteSort = new Sort();
                deleteSort.setId(SocialFeedView.Action.DELETE.ordinal());
                deleteSort.setName(getResources().getString(AppStrings.delete));
                deleteSort.setIcon(DrawableRes.ic_delete_post);

                Sort editSort = new Sort();
                editSort.setId(SocialFeedView.Action.EDIT.ordinal());
                editSort.setName(getResources().getString(AppStrings.edit));
                editSort.setIcon(DrawableRes.ic_edit_post);

                sortItems.add(deleteSort);
                sortItems.add(editSort);
            } else {
                Sort flaggedSort = new Sort();
                flaggedSort.setId(SocialFeedView.Action.FLAG.ordinal());
                flaggedSort.setName(getResources().getString(AppStrings.flag_comment));
                flaggedSort.setIcon(DrawableRes.ic_flag_grey);

                sortItems.add(flaggedSort);
            }

            SortBottomSheetFragment sortBottomSheetFragment;
            sortBottomSheetFragment = SortBottomSheetFragment.newInstance(sortItems);
            sortBottomSheetFragment.show(getActivity().getSupportFragmentManager(), "Menus");
            sortBottomSheetFragment.setSortListener(this);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void ignoreCompletion() throws Exception {

    }

    public static BaseModel emptyOnError(Throwable e) throws Exception {
        return null;
    }

    /**
     * Unregisters the receiver registered in initViews. Errors are logged so that super.onDestroy
     * still runs.
     */
    @Override
    public void onDestroy() {
        try {
            AppUtils.hideKeyboard(getActivity());
            broadcastManager.unregisterReceiver(commentUpdateReceiver);
        } catch (Exception e) {
            Utilities.Log(e);
        }
        super.onDestroy();
    }

    /**
     * Shows and hides progressBar6 for the progress state, tied to the view lifecycle.
     */
    public final void observeLoadState() {
        viewModel.getProgressState().observe(getViewLifecycleOwner(), loadingState -> onProgressStateChanged(loadingState));
    }

    public final void onProgressStateChanged(LoadingState loadingState) {
        try {
            handleProgressState(loadingState);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Feeds the loading state to handleLoadState, tied to the view lifecycle.
     */
    public final void observeLoadStates() {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), loadingState -> handleLoadStateObserved(loadingState));
    }

    public final void handleLoadStateObserved(LoadingState loadingState) {
        try {
            handleLoadState(loadingState);
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void observeCommentChanges() {
        observeLoadState();

        viewModel.getEditedComment().observe(getViewLifecycleOwner(), comment -> {
            resetEditorForComment(comment);
        });
    }

    /**
     * Applies an updated parent comment. Only text, like state and like count are copied onto the
     * held comment, so its other fields stay. The editor is then cleared, the comment rebound and
     * the change broadcast.
     */
    public final void resetEditorForComment(Comment comment) {
        try {
            editText.setText("");
            selectedGiphy = null;
            editorView.getGphSelectedMediaView().setItemAvailble(false);
            editText.getMentionedUsers().clear();
            this.comment.setText(comment.getText());
            this.comment.setLiked(comment.isLiked());
            this.comment.setLikeCount(comment.getLikeCount());
            isEditing = Boolean.FALSE;
            bindComment(false);
            broadcastUpdate(28, comment.isWished());
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void observeReplyChanges() {
        observeLoadState();

        viewModel.getReplyResult().observe(getViewLifecycleOwner(), comment -> {
            onReplyAdded(comment);
        });
    }

    /**
     * Applies a reply result in one of three ways: a like updates only the like fields at
     * childIndex, an edit replaces the reply at childIndex, and anything else is a new reply
     * appended at the end. It then updates the count and broadcasts the parent.
     */
    public final void onReplyAdded(CommentReplies comment) {
        if (comment != null) {
            try {
                AppUtils.hideKeyboard(getActivity());
                // A like result keeps the draft being typed.
                if (!isUpdatingReply) {
                    editText.setText("");
                    editText.getMentionedUsers().clear();
                }
                if (canViewComment) {
                    hideEmptyState();
                    // Both of these flags point at childIndex, which must still name the reply the
                    // request was made for.
                    if (isUpdatingReply || isEditing) {
                        if (isUpdatingReply) {
                            CommentReplies result = replies.get(childIndex);
                            result.setLikeCount(comment.getLikeCount());
                            result.setLiked(comment.isLiked());
                            replies.set(childIndex, result);
                        } else {
                            replies.set(childIndex, comment);
                        }
                        replyAdapter.notifyItemChanged(childIndex, "message-no-action-giphy");
                    } else {
                        // A new reply goes to the end of the list, and scrollToLastReply below
                        // brings it into view.
                        replies.add(comment);
                        replyAdapter.notifyDataSetChanged();
                    }
                    if (!isUpdatingReply) {
                        isEditing = Boolean.FALSE;
                    }
                    // A count of 0 in the result is ignored, so the parent keeps its previous
                    // count.
                    if (comment.getReplyInfo() != null && comment.getReplyInfo().getCount() != 0) {
                        this.comment.setReplyCount(comment.getReplyInfo().getCount());
                    }
                    updateReplyCount();
                    // Like updates keep the draft and the scroll position; new and edited replies
                    // clear the editor and scroll to the bottom.
                    if (!isUpdatingReply) {
                        if (selectedAlbumFiles != null && selectedAlbumFiles.size() > 0) {
                            selectedAlbumFiles.clear();
                        }
                        if (selectedFiles != null && selectedFiles.size() > 0) {
                            selectedFiles.clear();
                        }
                        if (editorView.getRvMorePhotos() != null) {
                            editorView.getRvMorePhotos().setVisibility(View.GONE);
                        }
                        editorView.getRlGphSelected().setVisibility(View.GONE);
                        editorView.getIvCamera().setVisibility(View.VISIBLE);
                        editorView.getIvGif().setVisibility(View.VISIBLE);
                        editorView.getGphSelectedMediaView().setItemAvailble(false);
                        selectedGiphy = null;
                        // isEditing is already false here, so this recomputes send from the now
                        // empty editor.
                        updateSendButton(isEditing);
                        editorView.getSwitch_admin().setChecked(false);
                        scrollToLastReply();
                    }

                    broadcastUpdate(28, comment.isWished());
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    public final void observePeople() {
        viewModel.getUsers().observe(getViewLifecycleOwner(), people -> {
            onPeopleLoaded(people);
        });
    }

    /**
     * A result for page 0 replaces the people list and later pages append to it. The whole list is
     * handed to the editor under the same bucket name that onQueryReceived returns.
     */
    public final void onPeopleLoaded(List<UserData> people) {
        try {
            if (page == 0) {
                this.people.clear();
            }
            for (UserData user : people) {
                Person person = new Person(user.getFirstName(), user.getLastName(), user.getId(), user.getProfileImage());
                this.people.add(person);
            }
            // A new adapter is built for every result, so it always holds the full list and the
            // current query.
            peopleDatabase = new PeopleSuggestionAdapter(queryToken, this.people);
            mentionEditor.onReceiveSuggestionsResult(peopleDatabase, "people-database");
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void observeErrors() {
        viewModel.getError().observe(getViewLifecycleOwner(), throwable -> {
            onRepliesError(throwable);
        });
    }

    /**
     * Stops the refresh indicator so that a failed pull-to-refresh does not keep spinning.
     */
    public final void onRepliesError(Throwable throwable) {
        swipeRefresh.setRefreshing(false);
        handleError(throwable);
    }

    public final void observeRepliesList() {
        observeLoadState();

        viewModel.getRepliesData().observe(getViewLifecycleOwner(), comment -> {
            onRepliesLoaded(comment);
        });
    }

    /**
     * Merges a page of replies into the list and rebinds the parent. The loaded comment supplies
     * only its replies; the count and the header still come from the held parent comment.
     */
    public final void onRepliesLoaded(Comment comment) {
        try {
            hideEmptyState();
            swipeRefresh.setRefreshing(false);
            // Taken from the held parent, not from the loaded comment.
            replyCount = this.comment.getCommentCount();
            editText.getMentionedUsers().clear();
            // Page 0 replaces the list, and later pages add to it.
            if (replyPage == 0) {
                if (replies != null) {
                    replies.clear();
                }
            }
            if (canViewComment) {
                if (comment.getReplies() != null) {
                    if (viewModel.hasMoreReplies()) {
                        seeMoreButton.setVisibility(View.VISIBLE);
                    } else {
                        seeMoreButton.setVisibility(View.GONE);
                    }

                    for (CommentReplies reply : comment.getReplies()) {
                        // Re-marks replies the user had expanded before a reload.
                        if (viewedReplyIds.contains(String.valueOf(reply.getId()))) {
                            reply.setViewMore(true);
                        }
                        // See showFirstReplies: insertion at index 0 reverses the page order and
                        // puts it above earlier pages.
                        if (showFirstReplies) {
                            // When the reply is the one in replyId and the parent holds a reply
                            // preview, the preview is used instead, after its text and translation
                            // are rebuilt.
                            if (reply.getId() == replyId) {
                                if (this.comment.getReplies() != null && this.comment.getReplies().size() > 0) {
                                    this.comment.getReplies().get(0).buildTranslatedText((Activity) getContext(), true);
                                    this.comment.getReplies().get(0).buildText((Activity) getContext(), this.comment.getReplies().get(0).getText());
                                    replies.add(0, this.comment.getReplies().get(0));
                                } else {
                                    replies.add(0, reply);
                                }
                            } else {
                                replies.add(0, reply);
                            }
                        } else {
                            if (reply.getId() == replyId) {
                                if (this.comment.getReplies() != null && this.comment.getReplies().size() > 0) {
                                    this.comment.getReplies().get(0).buildTranslatedText((Activity) getContext(), true);
                                    this.comment.getReplies().get(0).buildText((Activity) getContext(), this.comment.getReplies().get(0).getText());
                                    replies.add(this.comment.getReplies().get(0));
                                } else {
                                    replies.add(reply);
                                }
                            } else {
                                replies.add(reply);
                            }
                        }
                    }

                    replyAdapter.notifyDataSetChanged();
                    if (replyPage == 0) {
                        try {
                            // On a first page the recycled views are dropped, so no row is reused
                            // with stale content.
                            if (commentsRecycler != null && commentsRecycler.getRecycledViewPool() != null) {
                                commentsRecycler.getRecycledViewPool().clear();
                            }
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        scrollView.post(() -> scrollToFirstPage());
                    }
                }
                // Runs after the list is filled, because bindComment may mention the author of
                // replies.get(0).
                bindComment(false);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * The count row is hidden when the parent has no replies.
     */
    public final void updateReplyCount() {
        replyCountText.setText(String.valueOf(comment.getReplyCount()));
        replyCountLayout.setVisibility(comment.getReplyCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Forgets expanded replies and collapses the parent and its first reply preview before a
     * refresh.
     */
    public final void resetReplyPaging() {
        viewedReplyIds = "";
        comment.setExpanded(false);
        if (comment.getReplies() != null && comment.getReplies().size() > 0) {
            comment.getReplies().get(0).setViewMore(false);
        }
    }

    public final void observeDeletes() {
        viewModel.getDeletedComment().observe(getViewLifecycleOwner(), comment -> {
            onCommentDeleted(comment);
        });
    }

    /**
     * A deleted parent is broadcast with code 33 and the screen closes. A deleted reply is removed
     * at childIndex, the count is updated and the change is broadcast with code 34.
     */
    public final void onCommentDeleted(DeletedComment comment) {
        try {
            if (isParentComment) {
                new Comment();
                // Stored before comment is set to null, so broadcastUpdate can still send it.
                this.deletedComment = this.comment;
                replyCount = comment.getCommentCount();
                this.comment = null;
                replies.clear();
                broadcastUpdate(33, comment.isWished());
                getActivity().onBackPressed();
            } else {
                // Unlike onReplyAdded, a count of 0 is accepted here, so deleting the last reply
                // shows 0 and hides the count row.
                if (comment != null && comment.getReplyInfo() != null && comment.getReplyInfo().getCount() > -1) {
                    this.comment.setReplyCount(comment.getReplyInfo().getCount());
                    updateReplyCount();
                }
                // childIndex must still be the index that was chosen when the delete menu opened.
                replies.remove(childIndex);
                replyAdapter.notifyDataSetChanged();
                updateReplyCount();
                hideLoader();
                broadcastUpdate(34, comment != null ? Boolean.valueOf(comment.isWished()) : null);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void observeFlagged() {
        viewModel.getFlaggedComment().observe(getViewLifecycleOwner(), comment -> {
            onCommentFlagged(comment);
        });
    }

    /**
     * Copies the flagged state to the target, so the next flag attempt on it shows the already
     * flagged message. The change is then broadcast with code 2.
     */
    public final void onCommentFlagged(Comment comment) {
        Toast.makeText(getActivity(), getContext().getResources().getString(AppStrings.success_flag_comment), Toast.LENGTH_SHORT).show();

        if (isParentComment) {
            this.comment.setFlagged(comment.isFlagged());
        } else {
            replies.get(childIndex).setFlagged(comment.isFlagged());
        }
        try {
            broadcastUpdate(2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void observeTranslation() {
        viewModel.getTranslation().observe(getViewLifecycleOwner(), translationDTOBaseModel -> {
            onTranslated(translationDTOBaseModel);
        });
    }

    /**
     * Stores a server translation on the parent or on the reply at childIndex and shows it. An
     * empty translation shows the original text as the translation and hides the translation
     * visibility.
     */
    public final void onTranslated(BaseModel<Translation> translationDTOBaseModel) {
        if (isParentComment) {
            // The server returned no translated text, so the original text is used.
            if (translationDTOBaseModel.getData().getText().equalsIgnoreCase("")) {
                comment.setShowTranslation(true);
                comment.setTranslatedText(comment.getText());
                comment.setTranslationVisibility(View.GONE);
            } else {
                comment.setShowTranslation(true);
                comment.setTranslatedText(translationDTOBaseModel.getData().getText());
            }

            renderCommentText();
        } else {
            if (translationDTOBaseModel.getData().getText().equalsIgnoreCase("")) {
                replies.get(childIndex).setShowTranslation(true);
                replies.get(childIndex).setTranslatedText(replies.get(childIndex).getText());
                replies.get(childIndex).buildTranslatedText(getActivity(), true);
                replies.get(childIndex).setTranslationVisibility(View.GONE);
            } else {
                replies.get(childIndex).setShowTranslation(true);
                replies.get(childIndex).setTranslatedText(translationDTOBaseModel.getData().getText());
                replies.get(childIndex).buildTranslatedText(getActivity(), true);
            }
            replyAdapter.notifyItemChanged(childIndex, "message-no-action-giphy");
        }
    }

    /**
     * Renders the parent text, using the translation when it is shown and not empty and the
     * original otherwise. An empty result hides the text view. The parent's GIF, when present,
     * replaces the media grid.
     */
    public final void renderCommentText() {
        SpannableStringBuilder spannableStringBuilder;
        if (comment.isShowingTranslation()) {
            // A missing translated text falls back to the original, even while translation is
            // switched on.
            if (!TextUtils.isEmpty(comment.getTranslatedText())) {
                comment.buildTranslatedText((Activity) getContext(), true);
                spannableStringBuilder = comment.getTranslatedSpannable();
            } else {
                comment.buildText((Activity) getContext(), comment.getText());
                spannableStringBuilder = comment.getSpannable();
            }
        } else {
            comment.buildText((Activity) getContext(), comment.getText());
            spannableStringBuilder = comment.getSpannable();
        }
        if (!TextUtils.isEmpty(spannableStringBuilder)) {
            commentTextView.setVisibility(View.VISIBLE);
            commentTextView.setText(spannableStringBuilder);
            if (comment.isShowingTranslation()) {
                commentTextView.showTranslated();
            } else {
                commentTextView.showOriginal();
            }
        } else {
            commentTextView.setVisibility(View.GONE);
        }

        // Applies the comment's full-text flag to the view on every render.
        if (comment.isFullTextShown()) {
            commentTextView.setFullTextShown(true);
        } else {
            commentTextView.setFullTextShown(false);
        }

        // A GIF counts only when its id is present and not empty.
        if (comment.getGiphy() != null && comment.getGiphy().getGiphyId() != null && !comment.getGiphy().getGiphyId().equalsIgnoreCase("")) {
            mediaRecycler.setVisibility(View.GONE);

            giphyMediaView.setVisibility(View.VISIBLE);
            // Rebind only when the giphy differs from the one already shown
            if (renderedComment == null
                    || renderedComment.getGiphy() == null
                    || renderedComment.getGiphy().getGiphyId() == null
                    || !renderedComment.getGiphy().getGiphyId().equals(comment.getGiphy().getGiphyId())) {
                giphyMediaView.bind(comment.getGiphy(), "parent_comment", childIndex, 0, this, true);
            }
            renderedComment = comment;
        } else {
            giphyMediaView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the people who liked the parent, for label 35, or the reply in replyId with the like
     * state of the reply at childIndex, for any other label. The milestone type is always 35,
     * whatever label is.
     */
    public void openLikesList(int label) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("argument_id", contentId);
            // Any label other than 35 uses replyId, which the caller must have set first.
            bundle.putInt("comment_id", label == 35 ? commentId : replyId);
            bundle.putString("navigated_from", label == 35 ? "parent_comment" : "child_comment");
            bundle.putInt("extra_milestone_type", 35);
            bundle.putBoolean("extra_can_like", canLike);
            bundle.putBoolean("extra_is_liked", label == 35 ? comment.isLiked() : replies.get(childIndex).isLiked());
            bundle.putParcelable("extra_content", null);
            bundle.putInt("extra_id", contentId);
            bundle.putBoolean("extra_is_for_comment", false);
            bundle.putBoolean("extra_can_comment", false);
            bundle.putBoolean("extra_can_view_comment", false);
            bundle.putString("extra_from", CommentsAndLikesActivity.Origin.CONTENT.name());
            bundle.putString("extra_label", getContext().getResources().getString(AppStrings.people_who_reacted));
            bundle.putInt("CONTENT_TYPE", contentType);
            CommentsAndLikesActivity.launch(getActivity(), bundle);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Shows the parent's media in a wrapping row grid. Without media the grid stays hidden, as
     * bindComment left it.
     */
    public final void bindAttachments() {
        if (comment.getMedia() != null && comment.getMedia().size() > 0) {
            FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getActivity(), FlexDirection.ROW);
            flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
            mediaRecycler.setLayoutManager(flexboxLayoutManager);
            mediaRecycler.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            mediaPreviewAdapter = new MediaPreviewAdapter(comment.getMedia(), getContext(), this, "isComments", 0, 0);
            // The adapter is attached 10 ms later through a Handler on the calling thread's
            // looper, after the layout manager change has been applied.
            handler.postDelayed(() -> {
                setMediaAdapter();
            }, 10);
        }
    }

    public final void setMediaAdapter() {
        mediaRecycler.setAdapter(mediaPreviewAdapter);
    }

    /**
     * Fills the parent comment area from comment and makes it visible. Nothing happens when
     * comment is null. theEdit true skips the one-time editor setup chosen by navigatedFrom.
     */
    public final void bindComment(boolean theEdit) {
        if (comment != null) {
            UserData userModel = comment.getUser();
            if (userModel != null) {
                // Builds an HTML header with the author, or the admin label, in bold.
                // Html.fromHtml turns it into styled text.
                String header = (getContext().getResources().getString(AppStrings.replies_to))
                        + "<b>" + (comment.isPostedAsAdmin() ? getContext().getResources().getString(AppStrings.admin_small) : Utilities.getUserName(userModel.getFirstName(), userModel.getLastName())) + "'s " + "</b>" +
                        getContext().getResources().getString(AppStrings.comment_on_this) +
                        "<b>" + getContext().getResources().getString(AppStrings.action_menu_post) + "</b>";

                replyHeaderText.setText(Html.fromHtml(header));
                commentTextView.setTranslationLabel(comment.getTranslationLabel());
                commentedUserNameText.setText(Utilities.getUserName(userModel.getFirstName(), userModel.getLastName()));
                if (userModel.getDesignation() == null) {
                    commentedUserTitle.setVisibility(View.GONE);
                } else {
                    commentedUserTitle.setVisibility(View.VISIBLE);
                    commentedUserTitle.setText(userModel.getDesignation());
                }
                // Admin posts replace the author's name and image with the admin label.
                if (comment.isPostedAsAdmin()) {
                    commentedUserNameText.setText(getContext().getResources().getString(AppStrings.admin_small));
                    userImage.setImage(Utilities.getName(getContext().getResources().getString(AppStrings.admin_small), ""), "");
                } else {
                    userImage.setImage(Utilities.getName(userModel.getFirstName(), userModel.getLastName()), userModel.getProfileImage());
                }
            }
            if (comment.isLiked()) {
                likeButton.setText(getContext().getResources().getString(AppStrings.liked));
                likeIcon.setImageDrawable(getContext().getResources().getDrawable(DrawableRes.ic_liked));
                likeButton.setTextColor(getContext().getResources().getColor(ColorRes.blue));
            } else {
                likeButton.setText(getContext().getResources().getString(AppStrings.like));
                likeIcon.setImageDrawable(getContext().getResources().getDrawable(DrawableRes.ic_like_comment));
                likeButton.setTextColor(getContext().getResources().getColor(ColorRes.text_color_medium_dark_grey));
            }
            likeCountText.setText(String.valueOf(comment.getLikeCount()));
            likeCountLayout.setVisibility(comment.getLikeCount() > 0 ? View.VISIBLE : View.GONE);
            updateReplyCount();
            renderCommentText();
            String formatedTime;
            formatedTime = DateUtils.formatTime(getContext(), comment.getCreatedAt());

            if (comment.isEdited()) {
                editedLabel.setText(getContext().getString(AppStrings.edited));
                editedLabel.setVisibility(View.VISIBLE);
            } else {
                editedLabel.setVisibility(View.GONE);
            }

            commentTimeText.setText(formatedTime);
            mediaRecycler.setVisibility(View.GONE);

            bindAttachments();

            try {
                setAdminSwitch(NewPreferenceHelper.getUserData(getContext()).isAdmin());
            } catch (Exception e) {
                e.printStackTrace();
            }

            mainLayout.setVisibility(View.VISIBLE);
            Utilities.e("noti_page_number", String.valueOf(pageNumber));
            Utilities.e("noti_reply_id", String.valueOf(notificationReplyId));
            // Runs once: the first non-edit bind opens the editor for a parent reply, a reply to
            // the first reply, or an edit prefilled with commentText, and then isFirstLoad turns
            // false.
            if (!theEdit) {
                if (navigatedFrom.equalsIgnoreCase("onReplyParentComment")) {
                    if (isFirstLoad) {
                        editText.post(() -> focusEditor());
                        showKeyboard();
                    }
                } else if (navigatedFrom.equalsIgnoreCase("onReplyChildComment")) {
                    if (isFirstLoad) {
                        // Mentions the author of the first reply in the list, so the list must be
                        // filled before this runs.
                        mentionReply(replies.get(0));
                        showKeyboard();
                    }
                } else if (navigatedFrom.equalsIgnoreCase("onEditParentComment")) {
                    if (isFirstLoad) {
                        isEditing = Boolean.TRUE;
                        editText.setText(commentText);
                    }
                } else if (navigatedFrom.equalsIgnoreCase("onEditChildComment")) {
                    if (isFirstLoad) {
                        isEditing = Boolean.TRUE;
                        editText.setText(commentText);
                    }
                }

                // Flipped only on a non-edit bind, so an edit broadcast arriving first does not
                // use up the first-load setup.
                isFirstLoad = false;
            }
        }
    }

    /**
     * Clears the editor and mentions the reply's author unless that author is the current user,
     * then moves the cursor to the end.
     */
    public final void mentionReply(CommentReplies replies) {
        this.editText.setText("");
        // The current user is never mentioned; focus still moves to the editor.
        if (replies.getUser().getId() != NewPreferenceHelper.getUserId(getContext())) {
            Person selectedPerson = new Person(replies.getUser().getFirstName(), replies.getUser().getLastName(), replies.getUser().getId(), replies.getUser().getProfileImage());
            if (editText != null) {
                ArrayList<MentionedUser> mentionedUserStrings = editText.getMentionedUsers();
                if (mentionedUserStrings != null && mentionedUserStrings.size() > 0) {
                    for (int i = 0; i < mentionedUserStrings.size(); i++) {
                        // A mention of someone with the same first and last name, compared
                        // ignoring case, ends the method early, before focus moves.
                        if (mentionedUserStrings.get(i).getFirstName().equalsIgnoreCase(selectedPerson.getFirstName()) &&
                                mentionedUserStrings.get(i).getLastName().equalsIgnoreCase(selectedPerson.getLastName())) {
                            return;
                        }
                    }
                }
                editText.insertMention(selectedPerson);
            }
        }
        // Posted so that the cursor moves after the mention has been inserted.
        editText.post(() -> focusEditorAfterMention());
    }

    public final void focusEditor() {
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
    }

    public final void focusEditorAfterMention() {
        editText.setSelection(editText.getText().length());
        editText.requestFocus();
    }

    /**
     * Pairs each constant with an int returned by getValue: Recognition is 1 and MILESTONE is 2.
     */
    public enum MilestoneType {
        Recognition(1),
        MILESTONE(2);

        public int value;

        MilestoneType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
