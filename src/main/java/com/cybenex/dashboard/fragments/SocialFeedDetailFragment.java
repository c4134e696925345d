/*
 * Shows one social feed post in full: author, description with translation, media or GIF, tagged
 * users, channel, scheduled date, like and comment summaries, and the action buttons.
 * onViewCreated reads the arguments, asks the detail view model to load the post, wires the views
 * and attaches observers. Each later result arrives as LiveData and either rebinds the screen or
 * replaces feedModel, the one piece of state that every binder, click handler and receiver reads.
 * Changes are announced to other screens through local broadcasts. The same broadcasts coming back
 * are filtered or deferred through the feedUpdated, finishOnResume and commentsRefreshNeeded
 * flags.
 */
package com.cybenex.dashboard.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Pair;

import actions.CommentActionListener;

import adapters.CommentsAdapter;

import com.cybenex.base.BaseModel;
import com.cybenex.base.model.SocialChannelModel;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.deeplinking.DeepLinkType;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.DragToDismissGiphyActivity;
import com.cybenex.dragtodismiss.DragToDismissListActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.socialfeed.activities.PostFeedActivityNew;
import resources.AppHelper;
import com.cybenex.socialfeed.customview.views.RichEditText;
import com.cybenex.socialfeed.customview.views.RichEditorCommentView;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.socialfeed.models.Translation;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;
import com.cybenex.socialfeed.view.AsymmetricView;
import com.cybenex.socialfeed.view.GiphyMediaView;
import com.cybenex.socialfeed.view.TranslatedAndExpandableTextView;
import com.cybenex.socialfeed.view.UrlPreview;
import com.cybenex.socialfeed.viewmodels.SocialFeedDetailViewModel;
import com.cybenex.socialfeed.viewmodels.SocialFeedDetailViewModelFactory;
import com.cybenex.util.Utilities;

import utils.AppUtils;

import app.interaction.BaseFragment;

import confirm.DeleteConfirmDialog;
import confirm.DeleteConfirmListener;

import errors.ApiException;
import errors.ErrorInfo;
import errors.ErrorType;

import app.comment.FlagCommentDialog;

import utils.DateUtils;
import helpers.ToolbarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import listeners.CommentActionCallback;
import listeners.CommentLikeListener;
import listeners.CommentMenuListener;
import listeners.CommentTranslationListener;

import api.ApiClient;
import network.GsonProvider;
import api.LoadingState;

import replies.ReplyListener;

import report.ReportType;

import com.cybenex.R;
import resources.ContentHelper;

import spans.LinkTouchMovementMethod;
import socialtext.SocialTextClickListener;
import socialtext.SocialTextMode;
import span.ClickableTextSpan;

import ui.ClickDebouncer;
import ui.DebouncedClickListener;
import ui.FontProvider;

import app.content.vm.SocialFeedViewModel;

/**
 * Acts as its own listener for the comment, mention, translation, media, delete-confirmation and
 * reply callbacks. The adapter, dialogs and custom views it creates are all handed this instance.
 * The callbacks that do work read and write feedModel, so they expect it to be set.
 */
public class SocialFeedDetailFragment extends BaseFragment<SocialFeedDetailViewModel>
        implements View.OnClickListener, CommentMenuListener, SocialTextClickListener, CommentLikeListener,
        CommentTranslationListener, CommentActionListener, DeleteConfirmListener,
        ReplyListener, CommentActionCallback {

    /**
     * Request code passed to PostFeedActivityNew.startForEdit together with postFeedLauncher.
     */
    private static final int REQUEST_EDIT = 555;

    public TextView postedUsersText, seeMoreCommentsText,
            likeText, likeSummaryText, commentsCountText, channelText, postedOnText;
    /**
     * Boxed, so null means no arguments were given. readArguments sets it from EXTRA_FEED_ID,
     * which Bundle.getInt returns as 0 when the key is missing, as it is for the deep-link
     * instance.
     */
    public Integer feedId;
    public ImageView likeDotView, backIcon, likeIcon, bookmarkIcon;
    public RelativeLayout likeLayout, bookmarkLayout, commentLayout, shareLayout, editorLayout, postingOnLayout;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * The post being shown. It starts as the parcel from the arguments, if any, and is replaced by
     * each loaded, liked, bookmarked, reloaded or broadcast copy. Most methods read it without a
     * null check, so they rely on an argument or a finished load having set it.
     */
    public SocialFeedDataModel feedModel;
    public LinearLayout likeCommentLayout;
    public GiphyMediaView giphyView;
    public AsymmetricView mediaView;
    public TranslatedAndExpandableTextView descriptionView;
    public RelativeLayout channelLayout;
    public UserProfileImageView channelImage;
    public boolean isFromDeepLink;
    /**
     * Expanded flag per description position, handed to descriptionView.setContent.
     * bindDescription writes false for feedPosition before every bind, so each rebind shows the
     * description collapsed.
     */
    public SparseBooleanArray expandedStates;
    public RecyclerView commentsRecycler;
    public CommentsAdapter commentsAdapter;
    /**
     * The list handed to CommentsAdapter when initViews creates it. The adapter is created only
     * when feedModel came with the arguments.
     */
    public ArrayList<Comment> comments;
    public UrlPreview urlPreviewView;
    public View rootView3;
    /**
     * screenWidth is the display width in pixels, read once in onViewCreated and used for the 60
     * percent layout threshold. commentCount holds the count from the last successful load.
     */
    public int commentCount, screenWidth, feedPosition;
    /**
     * Passed to the CommentsAdapter constructor along with feedMaxLineCount.
     */
    public int maxCommentCount = 37;
    public int feedMaxLineCount = 2;
    public Toolbar toolbar3;
    /**
     * feedUpdated marks that the next action 1 broadcast came from this fragment itself.
     * likeInProgress holds the state the last tap asked for: true to like, false to unlike.
     */
    public boolean feedUpdated, likeInProgress;

    public View channelDivider;
    public ConstraintLayout bottomButtonsLayout;
    public View likeSummaryDivider;
    public View bottomDivider;
    public SocialFeedViewModel socialFeedViewModel;
    /**
     * Set by an action 5 broadcast and consumed in onHiddenChanged.
     */
    public boolean finishOnResume;
    public DeepLinkData deepLinkData;
    /**
     * Set by comment broadcasts and read in onResume.
     */
    public boolean commentsRefreshNeeded;

    /*Post Edit*/
    public ActivityResultLauncher<Intent> postFeedLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onEditResult(result));

    /**
     * Loads a post by id alone. With no feed data in the arguments no comments adapter is created,
     * and the screen fills once the load returns.
     */
    public static SocialFeedDetailFragment newInstance(int feedId) throws Exception {
        SocialFeedDetailFragment fragment = new SocialFeedDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_FEED_ID", feedId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hands over a post the caller already has, alongside its id. readArguments picks it up as
     * feedModel before the fresh copy loads.
     */
    public static SocialFeedDetailFragment newInstanceWithData(int feedId, SocialFeedDataModel feed) throws Exception {
        SocialFeedDetailFragment fragment = new SocialFeedDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_FEED_ID", feedId);
        bundle.putParcelable("EXTRA_FEED_DATA", feed);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * readArguments reads back only the feed id and the feed data. The label, position and
     * expanded-text keys reach the view model only through the arguments bundle that
     * getViewModelFactory passes to SocialFeedDetailViewModelFactory.
     */
    public static SocialFeedDetailFragment newInstanceWithPosition(Activity activity, SocialFeedDataModel feed,
            int feedId, int position, boolean isExpandedText) throws Exception {
        SocialFeedDetailFragment fragment = new SocialFeedDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_LABEL", "");
        bundle.putInt("EXTRA_FEED_ID", feedId);
        bundle.putInt("EXTRA_FEED_POSITION", position);
        bundle.putParcelable("EXTRA_FEED_DATA", feed);
        bundle.putBoolean("EXTRA_FEED_IS_EXPANDED_TEXT", isExpandedText);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * No feed id is stored. loadFeed therefore takes the deep-link branch and requests the post by
     * the deep link's id and parameters.
     */
    public static SocialFeedDetailFragment newInstanceFromDeepLink(DeepLinkData data) throws Exception {
        SocialFeedDetailFragment fragment = new SocialFeedDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_deep_link_data", data);
        bundle.putBoolean("is_from_deep_link", true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Kept in a field because every view lookup in this class goes through this root.
        this.rootView3 = rootView;
        // Applied in its own try, so a locale failure does not stop the screen from being set up.
        try {
            AppUtils.applyLocale(getActivity(), NewPreferenceHelper.getLanguage(getActivity()));
        } catch (Exception e) {
            logException(e);
        }
        // Order matters. readArguments must set feedModel, feedId and the deep-link fields before
        // loadFeed uses them, and initViews must create socialFeedViewModel before
        // observeLoadingState and observeExternalShare read it. The load starts before the
        // observers attach. LiveData hands its latest value to an observer once it is active, so a
        // result posted early is still delivered. An exception in any step skips every step after
        // it.
        try {
            DisplayMetrics display = getResources().getDisplayMetrics();
            screenWidth = display.widthPixels;
            readArguments();
            loadFeed();
            initViews();
            observeLoadingChanges();
            observeLoadingState();
            observeFeedDetails();
            observeFeedLoaded();
            observeFeedChanges();
            observeFeedPosted();
            observeLikeState();
            observeFeedReloads();
            observeExternalShare();
        } catch (Exception e) {
            logException(e);
        }
    }

    private void initViews() throws Exception {
        initToolbar();
        ToolbarHelper.setUp(getActivity(), toolbar3);

        // Scoped to this fragment and separate from viewModel. It supplies the share link result
        // and the circular loading state.
        socialFeedViewModel = new ViewModelProvider(this).get(SocialFeedViewModel.class);
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // The three receivers registered here are unregistered together in onDestroyView, which
        // ties them to the lifetime of the view.
        localBroadcastManager.registerReceiver(feedUpdateReceiver,
                new IntentFilter("social_feed_object_update_action"));
        localBroadcastManager.registerReceiver(commentEditReceiver,
                new IntentFilter("action_comment_edited"));
        localBroadcastManager.registerReceiver(commentReplyReceiver, new IntentFilter("action_comment_reply_update"));

        expandedStates = new SparseBooleanArray();
        urlPreviewView = rootView3.findViewById(R.id.rlPreview);
        urlPreviewView.closeButton.setVisibility(View.GONE);
        descriptionView = rootView3.findViewById(R.id.expand_text_view);
        descriptionView.setViewMoreClickListener(this);
        descriptionView.setTranslateClickListener(this, descriptionView.getId(), false);
        // The embedded comment editor works only as a button. Taps on the layout and on its text
        // field go to onClick, which opens the comments screen; the editor is made non-clickable,
        // the field non-focusable and the send icon is hidden.
        editorLayout = rootView3.findViewById(R.id.rlEditor);
        editorLayout.setOnClickListener(new DebouncedClickListener(this));
        editorLayout.findViewById(R.id.editor).setClickable(false);

        // The casts expect the editor to be a RichEditorCommentView holding an etComment
        // RichEditText. A failed cast or lookup is logged, and the rest of initViews still runs.
        try {
            ((RichEditText) ((RichEditorCommentView) editorLayout.findViewById(R.id.editor)).findViewById(R.id.etComment)).setFocusable(false);
            ((RichEditText) ((RichEditorCommentView) editorLayout.findViewById(R.id.editor)).findViewById(R.id.etComment)).setOnClickListener(new DebouncedClickListener(this));
            ((ImageView) ((RichEditorCommentView) editorLayout.findViewById(R.id.editor)).findViewById(R.id.ivSend)).setVisibility(View.GONE);
        } catch (Exception e) {
            logException(e);
        }
        comments = new ArrayList<>();
        commentsRecycler = rootView3.findViewById(R.id.rvSocialFeedDetailsComments);
        commentsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // feedModel here is only the copy from the arguments, so a post opened by id or deep link
        // gets no comments adapter. The model's permissions decide whether the adapter allows
        // commenting and liking.
        if (feedModel != null) {
            commentsAdapter = new CommentsAdapter(getActivity(), comments, this, this,
                    this, this, this, this, maxCommentCount, feedMaxLineCount,
                    false, -1, feedModel.getPermissions().canComment(), feedModel.getPermissions().canLike());
            commentsRecycler.setAdapter(commentsAdapter);
        }
        bottomButtonsLayout = rootView3.findViewById(R.id.clBottomButtons);
        likeLayout = rootView3.findViewById(R.id.rlLike);
        likeText = rootView3.findViewById(R.id.text_like);
        likeIcon = rootView3.findViewById(R.id.ivLike);
        bookmarkLayout = rootView3.findViewById(R.id.rlBookmark);
        bookmarkIcon = rootView3.findViewById(R.id.ivBookmark);
        commentLayout = rootView3.findViewById(R.id.rlComment);
        shareLayout = rootView3.findViewById(R.id.rlInternalShare);
        // Likes go to likeClickListener. Every other button goes to onClick, each wrapped in a
        // DebouncedClickListener.
        likeLayout.setOnClickListener(new DebouncedClickListener(likeClickListener));
        commentLayout.setOnClickListener(new DebouncedClickListener(this));
        shareLayout.setOnClickListener(new DebouncedClickListener(this));
        shareLayout.setVisibility(View.VISIBLE);
        bookmarkLayout.setOnClickListener(new DebouncedClickListener(this));
        postedUsersText = rootView3.findViewById(R.id.tvPostUser);
        mediaView = rootView3.findViewById(R.id.asymmtricview_social_feed_details);
        giphyView = rootView3.findViewById(R.id.giphyMediaView);
        seeMoreCommentsText = rootView3.findViewById(R.id.tvSeeMoreComments);
        seeMoreCommentsText.setOnClickListener(new DebouncedClickListener(this));

        likeCommentLayout = rootView3.findViewById(R.id.likeComment);
        // Stays hidden until a bind finds likes or comments to summarise.
        likeCommentLayout.setVisibility(View.GONE);
        commentsCountText = rootView3.findViewById(R.id.tvCommentsCount);
        commentsCountText.setOnClickListener(new DebouncedClickListener(this));
        likeSummaryText = rootView3.findViewById(R.id.tvLikeUserSummary);
        likeSummaryText.setOnClickListener(new DebouncedClickListener(this));
        likeDotView = rootView3.findViewById(R.id.ivDot);
        likeSummaryDivider = rootView3.findViewById(R.id.likeSummaryDivider);
        bottomDivider = rootView3.findViewById(R.id.bottomButtonDivider);
        channelLayout = rootView3.findViewById(R.id.rlSocialChannel);
        channelLayout.setOnClickListener(new DebouncedClickListener(this));
        channelImage = channelLayout.findViewById(R.id.ivChannel);
        channelText = channelLayout.findViewById(R.id.tvChannel);
        channelImage.setVisibility(View.VISIBLE);
        channelText.setVisibility(View.VISIBLE);

        postingOnLayout = rootView3.findViewById(R.id.rlPostingOn);
        postedOnText = rootView3.findViewById(R.id.tvPostedOn);
    }

    /**
     * Gives the toolbar, and the platform action bar if there is one, the same background color,
     * then tints the back arrow. mutate gives the wrapped drawable its own state, so the tint does
     * not reach other views that use the same resource. The avatar and name are hidden here and
     * shown again by bindToolbarUser.
     */
    public final void initToolbar() throws Exception {
        toolbar3 = rootView3.findViewById(R.id.app_bar);
        toolbar3.setBackgroundColor(getToolbarBackgroundColor());
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(getToolbarBackgroundColor()));
        }

        RelativeLayout rlMain = toolbar3.findViewById(R.id.rlMain);
        rlMain.setVisibility(View.VISIBLE);
        backIcon = toolbar3.findViewById(R.id.ivNavigationBack);
        Drawable drawable = DrawableCompat.wrap(backIcon.getDrawable());
        DrawableCompat.setTint(drawable.mutate(), getToolbarForegroundColor());
        backIcon.setImageDrawable(drawable);

        View userImage = toolbar3.findViewById(R.id.ivUser);
        View userName = toolbar3.findViewById(R.id.tvUserName);
        if ((userImage != null) && (userName != null)) {
            userImage.setVisibility(View.GONE);
            userName.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the channel pill only for a feed whose channel has a non-empty name. An icon of type 0
     * is shown from its URL; otherwise the image is hidden but still given the Utilities.getName
     * value with an empty URL. Channel ids -2 and -3 get black text on the location background,
     * every other id white text on the channel background. An empty name leaves the pill as it
     * was. A missing channel hides both the pill and channelDivider, which bindToolbarUser must
     * already have looked up.
     */
    public final void bindChannel(SocialFeedDataModel feed) throws Exception {
        if (feed != null) {
            if (feed.getSocialChannel() != null) {
                if (!TextUtils.isEmpty(feed.getSocialChannel().getName())) {
                    channelLayout.setVisibility(View.VISIBLE);
                    channelText.setText(AppUtils.formatChannelName(feed.getSocialChannel().getName()));
                    if (feed.getSocialChannel().getIcon() != null && feed.getSocialChannel().getIcon().getType() == 0) {
                        channelImage.setVisibility(View.VISIBLE);
                        channelImage.setImage(Utilities.getName(feed.getSocialChannel().getName(), ""), feed.getSocialChannel().getIcon().getUrl());
                    } else {
                        channelImage.setVisibility(View.GONE);
                        channelImage.setImage(Utilities.getName(feed.getSocialChannel().getName(), ""), "");
                    }
                    if ((feed.getSocialChannel().getId() == -2) || (feed.getSocialChannel().getId() == -3)) {
                        channelText.setTextColor(channelText.getContext().getColor(R.color.black));
                        channelLayout.setBackground(channelLayout.getContext().getResources().getDrawable(R.drawable.rounded_corner_for_location));
                    } else {
                        channelText.setTextColor(channelText.getContext().getColor(R.color.white));
                        channelLayout.setBackground(channelLayout.getContext().getResources().getDrawable(R.drawable.rounded_corner_for_social_channel));
                    }
                }
            } else {
                channelDivider.setVisibility(View.GONE);
                channelLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The binders depend on this order. bindToolbarUser looks up channelDivider, which bindChannel
     * may hide. bindLikeSummary fills likeSummaryText, which updateCommentLikeSummary reads.
     * updateLikeIcon sets likeLayout's visibility, which updateActionButtons checks. bindPostingOn
     * runs after updateActionButtons so that a scheduled post can hide the button bar just shown.
     * A step that throws stops the ones after it.
     */
    public final void bindFeedData() throws Exception {
        bindToolbarUser();
        bindDescription();
        bindMedia();
        bindTaggedUsers();
        bindLikeSummary(feedModel);
        bindChannel(feedModel);
        bindCommentsLink(feedModel);
        updateLikeIcon(feedModel);
        updateCommentLikeSummary(feedModel);
        updateActionButtons();
        updateUrlPreview(feedModel);
        updateBookmarkIcon(feedModel);
        bindPostingOn(feedModel);
        // The GIF is bound only when the model carries one. Nothing here hides giphyView when it
        // does not.
        if (feedModel.getGiphy() != null) {
            showGiphy(feedModel.getGiphy().getUrl(), feedModel.getGiphy().getType());
        }
    }

    // Scheduled posts (status 5) show their posting date instead of the action buttons.
    public final void bindPostingOn(SocialFeedDataModel feed) {
        // For a post with status 5 and a non-empty scheduled date in the ISO form both patterns
        // parse, the text is built as: posting_on string, weekday with month and day, at string,
        // 12-hour time with AM or PM, then a period. The button bar and both dividers are hidden.
        // Any other post hides only the posting row and leaves the buttons to updateActionButtons.
        if (feed != null && feed.getScheduledDate() != null && !feed.getScheduledDate().equalsIgnoreCase("") && feed.getStatus() == 5) {
            String formattedDate = DateUtils.convert("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "EEE, MMM dd", feed.getScheduledDate());
            String formattedTime = DateUtils.convert("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm a", feed.getScheduledDate());
            formattedTime = getContext().getResources().getString(R.string.posting_on) + formattedDate + getContext().getResources().getString(R.string.at) + formattedTime + ".";
            postedOnText.setText(formattedTime);
            postingOnLayout.setVisibility(View.VISIBLE);
            bottomButtonsLayout.setVisibility(View.GONE);
            likeSummaryDivider.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
        } else {
            postingOnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the author in the toolbar and the posted time beside the name. With both first and
     * last name set, the full name is used. With only a first name, the last name is passed as "".
     * With no first name, name and image are left unset. An empty profile image URL is passed as
     * "", so the image view gets only the name. An exception while filling these clears the posted
     * time. The click handlers and the channelDivider lookup run even when there is no user.
     */
    public final void bindToolbarUser() throws Exception {
        try {
            TextView userNameView = toolbar3.findViewById(R.id.tvUserName);
            userNameView.setVisibility(View.VISIBLE);
            userNameView.setTextColor(getToolbarForegroundColor());
            TextView lastSeenView = toolbar3.findViewById(R.id.tvLastSeen);
            lastSeenView.setTextColor(getToolbarForegroundColor());
            LinearLayout userLayout = toolbar3.findViewById(R.id.llUser);
            userLayout.setOnClickListener(this);
            UserProfileImageView userImage = toolbar3.findViewById(R.id.ivUser);
            userImage.setVisibility(View.VISIBLE);
            userImage.bringToFront();

            if ((feedModel != null) && (feedModel.getUser() != null)) {
                try {
                    if (!TextUtils.isEmpty(feedModel.getUser().getFirstName())) {
                        if (!TextUtils.isEmpty(feedModel.getUser().getLastName())) {
                            userNameView.setText(Utilities.getUserName(feedModel.getUser().getFirstName(), feedModel.getUser().getLastName()));
                            if ((feedModel != null) && (feedModel.getUser() != null)) {
                                if (!TextUtils.isEmpty(feedModel.getUser().getProfileImage())) {
                                    userImage.setImage(Utilities.getName(feedModel.getUser().getFirstName(),
                                                    feedModel.getUser().getLastName()),
                                            feedModel.getUser().getProfileImage());
                                } else {
                                    userImage.setImage(Utilities.getName(feedModel.getUser().getFirstName(),
                                            feedModel.getUser().getLastName()), "");
                                }
                            }
                        } else {
                            userNameView.setText(Utilities.getUserName(feedModel.getUser().getFirstName(), ""));
                            if ((feedModel != null) && (feedModel.getUser() != null)) {
                                if (!TextUtils.isEmpty(feedModel.getUser().getProfileImage())) {
                                    userImage.setImage(Utilities.getName(feedModel.getUser().getFirstName(), ""),
                                            feedModel.getUser().getProfileImage());
                                } else {
                                    userImage.setImage(Utilities.getName(feedModel.getUser().getFirstName(), ""), "");
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(feedModel.getPostedTime())) {
                        lastSeenView.setText(" " + feedModel.getPostedTime());
                    }
                } catch (Exception e) {
                    lastSeenView.setText("");
                }
            }
            // The avatar, the name and the posted time all open the same profile screen.
            userImage.setOnClickListener(new DebouncedClickListener(v -> onAvatarClicked(v)));
            userNameView.setOnClickListener(new DebouncedClickListener(v -> onUserNameClicked(v)));
            lastSeenView.setOnClickListener(new DebouncedClickListener(v -> onLastSeenClicked(v)));
            channelDivider = toolbar3.findViewById(R.id.viewChannelDivider);
            channelDivider.setVisibility(View.GONE);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Opens the author's profile through activityListener with an empty list of shared views. A
     * missing feedModel or user throws inside the try and is only logged.
     */
    public final void onUserNameClicked(View v) {
        try {
            ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
            activityListener.showFragmentWithTransitions(UserProfileFragment.newInstance(getActivity(),
                    feedModel.getUser().getUserId(), false), sharedViews);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Same behavior as onUserNameClicked, for taps on the posted time.
     */
    public final void onLastSeenClicked(View v) {
        try {
            ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
            activityListener.showFragmentWithTransitions(UserProfileFragment.newInstance(getActivity(),
                    feedModel.getUser().getUserId(), false), sharedViews);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Same behavior as onUserNameClicked, for taps on the avatar.
     */
    public final void onAvatarClicked(View v) {
        try {
            ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
            activityListener.showFragmentWithTransitions(UserProfileFragment.newInstance(getActivity(),
                    feedModel.getUser().getUserId(), false), sharedViews);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Puts the R.string.with_without_space text, styled by createPlainSpan, before the tagged
     * names and ends the line with a period. LinkTouchMovementMethod is set so that the name spans
     * receive taps. With no active tagged user the line is hidden. buildTaggedUsersText is called
     * twice, once for the test and once for the text.
     */
    public final void bindTaggedUsers() throws Exception {
        if (!TextUtils.isEmpty(buildTaggedUsersText(feedModel.getTaggedUsers()))) {
            postedUsersText.setVisibility(View.VISIBLE);
            SpannableStringBuilder postedUsersValue = new SpannableStringBuilder();
            postedUsersValue.append(createUsernameSpannable(getActivity().getString(R.string.with_without_space), getActivity()));
            postedUsersValue.append(buildTaggedUsersText(feedModel.getTaggedUsers()));
            postedUsersValue.append(".");
            postedUsersText.setText(postedUsersValue);
            postedUsersText.setMovementMethod(new LinkTouchMovementMethod());
        } else {
            postedUsersText.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the tagged users with status 1 into clickable bold names. A separator is added only
     * when the builder already has text, so skipped users leave no stray comma. Example: three
     * active users A, B and C give A, then ", B", then ", C". A null or empty list returns an
     * empty builder.
     */
    public final SpannableStringBuilder buildTaggedUsersText(ArrayList<UserData> taggedUsers) throws Exception {
        SpannableStringBuilder postedUsersValue = new SpannableStringBuilder();
        Activity activity = getActivity();

        if ((taggedUsers != null) && (taggedUsers.size() > 0)) {
            for (int i = 0; i < taggedUsers.size(); i++) {
                UserData userModel = taggedUsers.get(i);
                if (userModel.getStatus() == 1) {
                    if (postedUsersValue.length() > 0) {
                        String username = Utilities.getUserName(userModel.getFirstName(), userModel.getLastName());
                        SpannableString spannableString;

                        // Counts every tagged user, not only the active ones. Two users give A,
                        // then the only_and text in a span that does nothing on tap, then B. If
                        // the first of two users is inactive, the second finds an empty builder
                        // and is added alone. Three users with the first inactive give B, then ",
                        // C".
                        if ((taggedUsers.size() == 2) && (i == 1)) {
                            spannableString = new SpannableString(activity.getString(R.string.only_and));
                            spannableString.setSpan(createNoActionSpan(ContextCompat.getColor(activity,
                                    R.color.usernamecolor), activity), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            postedUsersValue.append(spannableString);
                            spannableString = new SpannableString("" + username);
                            spannableString.setSpan(createUserSpan(ContextCompat.getColor(activity,
                                    R.color.usernamecolor), userModel.getUserId(), userModel.getProfileImage(), userModel.getFirstName(), activity), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            spannableString = new SpannableString(", " + username);
                            spannableString.setSpan(createUserSpan(ContextCompat.getColor(activity,
                                    R.color.usernamecolor), userModel.getUserId(), userModel.getProfileImage(), userModel.getFirstName(), activity), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        postedUsersValue.append(spannableString);
                    } else {
                        String username = Utilities.getUserName(userModel.getFirstName(), userModel.getLastName());
                        SpannableString spannableString = new SpannableString(username);
                        spannableString.setSpan(createUserSpan(ContextCompat.getColor(getActivity(),
                                R.color.usernamecolor), userModel.getUserId(), userModel.getProfileImage(), userModel.getFirstName(), getActivity()), 0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        postedUsersValue.append(spannableString);
                    }
                }
            }
        }
        return postedUsersValue;
    }

    /**
     * Both branches leave the link GONE. Only a positive comment count changes its text to the
     * comments string. Any exception, such as one from a null feed, is logged.
     */
    public final void bindCommentsLink(SocialFeedDataModel feed) throws Exception {
        try {
            if (feed.getCommentCount() > 0) {
                seeMoreCommentsText.setText(getString(R.string.comments));
                seeMoreCommentsText.setVisibility(View.GONE);
            } else {
                seeMoreCommentsText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Sets feedUpdated before sending action 1, so this fragment's own feedUpdateReceiver skips the copy
     * that comes back for action 1. This class sends action 1 after a like result, 5 after a
     * deletion, 6 after a reload and 41 after a bookmark result. The model travels as
     * extra_social_feed and its id as extra_social_feed_id.
     */
    public final void broadcastFeedUpdate(SocialFeedDataModel feedModel, int broadcastType) {
        try {
            if (broadcastType == 1) {
                feedUpdated = true;
            }
            Intent intent = new Intent("social_feed_object_update_action");
            intent.putExtra("extra_social_feed", feedModel);
            intent.putExtra("extra_social_feed_id", feedModel.getId());
            intent.putExtra("extra_social_feed_action", broadcastType);
            // LocalBroadcastManager delivers only within this process, and that includes this
            // fragment's own feedUpdateReceiver.
            localBroadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            logException(e);
        }
    }

    // While a like request is pending, the summary is drawn from a copy with the expected counts.
    public final void updateLikes(SocialFeedDataModel feedModel, boolean isLiked) throws Exception {
        try {
            if (feedModel.isLikeInProgress()) {
                SocialFeedDataModel updatedFeed;
                // Example: a post with 4 likes that is being liked is drawn with 5, marked liked,
                // and with the current user placed first among the liked users. feedModel itself
                // is left unchanged.
                if (isLiked) {
                    updatedFeed = new SocialFeedDataModel();
                    updatedFeed.setLiked(true);
                    updatedFeed.setLikeCount(feedModel.getLikeCount() + 1);
                    updatedFeed.setCommentCount(feedModel.getCommentCount());
                    updatedFeed.setLikedUsers(new ArrayList<>());
                    if (feedModel.getLikedUsers() != null) {
                        updatedFeed.getLikedUsers().addAll(feedModel.getLikedUsers());
                    }
                    updatedFeed.getLikedUsers().add(0, NewPreferenceHelper.getUserData(getContext()));
                } else {
                    updatedFeed = new SocialFeedDataModel();
                    updatedFeed.setLiked(false);
                    updatedFeed.setLikeCount(feedModel.getLikeCount() - 1);
                    updatedFeed.setCommentCount(feedModel.getCommentCount());
                    updatedFeed.setLikedUsers(new ArrayList<>());
                    if ((feedModel.getLikedUsers() != null) && (feedModel.getLikedUsers().size() > 0)) {
                        updatedFeed.getLikedUsers().addAll(feedModel.getLikedUsers());
                    }

                    if ((updatedFeed.getLikedUsers() != null) && !updatedFeed.getLikedUsers().isEmpty()) {
                        if (updatedFeed.getLikedUsers().size() == 1) {
                            if (updatedFeed.getLikedUsers().get(0).getUserId() == NewPreferenceHelper.getUserId(getActivity())) {
                                updatedFeed.getLikedUsers().remove(0);
                            }
                        } else if (updatedFeed.getLikedUsers().size() == 2) {
                            if (updatedFeed.getLikedUsers().get(0).getUserId() == NewPreferenceHelper.getUserId(getActivity())) {
                                updatedFeed.getLikedUsers().remove(0);
                            } else if (updatedFeed.getLikedUsers().get(1).getUserId() == NewPreferenceHelper.getUserId(getActivity())) {
                                updatedFeed.getLikedUsers().remove(1);
                            }
                        }
                    }
                }
                bindLikeSummary(updatedFeed);
            } else {
                bindLikeSummary(feedModel);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Decides whether the like and comment summary row is shown and how it is laid out. The
     * comment count text comes from the plurals resource. It is shown only when it is non-empty
     * and the user may view comments. The dot between likes and comments needs both texts
     * non-empty and both permissions. The last check overrides the earlier ones and hides the row
     * only when the like summary is empty and there are no comments.
     */
    private void updateCommentLikeSummary(SocialFeedDataModel feed) throws Exception {
        try {
            if ((feed.getLikeCount() > 0) || (feed.getCommentCount() > 0)) {
                likeCommentLayout.setVisibility(View.VISIBLE);
                likeSummaryDivider.setVisibility(View.VISIBLE);
            } else {
                likeCommentLayout.setVisibility(View.GONE);
                likeSummaryDivider.setVisibility(View.VISIBLE);
            }
            commentsCountText.setVisibility(feed.getCommentCountVisibility());

            if (feed.getCommentCount() > 0) {
                int totalCommentCount = feed.getCommentCount();
                String commentsCountValue = getResources().getQuantityString(R.plurals.plurals_comment,
                        totalCommentCount, totalCommentCount);
                commentsCountText.setText(commentsCountValue);
            } else {
                likeDotView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(commentsCountText.getText()) && feed.getPermissions().canViewComment()) {
                commentsCountText.setVisibility(View.VISIBLE);
            } else {
                commentsCountText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(likeSummaryText.getText()) &&
                    feed.getPermissions().canLike() && !TextUtils.isEmpty(commentsCountText.getText()) && feed.getPermissions().canViewComment()) {
                likeDotView.setVisibility(View.VISIBLE);
            } else {
                likeDotView.setVisibility(View.GONE);
            }
            if ((!TextUtils.isEmpty(likeSummaryText.getText()) && feed.getPermissions().canLike()) ||
                    (!TextUtils.isEmpty(commentsCountText.getText()) && feed.getPermissions().canViewComment())) {
                likeCommentLayout.setVisibility(View.VISIBLE);
            } else {
                likeCommentLayout.setVisibility(View.GONE);
            }
            // A one-shot check after the next layout pass. If the like summary is narrower than 60
            // percent of the screen, it stays on one line with the comment count and the dot
            // between them; otherwise the two are stacked vertically and the dot is hidden.
            // Example: on a 1080-pixel-wide screen the limit is 648, so a 500-pixel summary stays
            // horizontal and a 700-pixel one goes vertical. The listener removes itself, so it
            // runs once per call.
            likeSummaryText.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                    ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                        @Override
                                                                                        public void onGlobalLayout() {

                                                                                            if (!TextUtils.isEmpty(likeSummaryText.getText()) && (feed.getCommentCount() > 0) &&
                                                                                                    (likeSummaryText.getVisibility() == View.VISIBLE) &&
                                                                                                    (commentsCountText.getVisibility() == View.VISIBLE)) {

                                                                                                double textWidth = likeSummaryText.getMeasuredWidth();

                                                                                                if (textWidth < (screenWidth * .60)) {
                                                                                                    likeDotView.setVisibility(View.VISIBLE);
                                                                                                    likeCommentLayout.setOrientation(LinearLayout.HORIZONTAL);
                                                                                                } else {
                                                                                                    likeCommentLayout.setOrientation(LinearLayout.VERTICAL);
                                                                                                    likeDotView.setVisibility(View.GONE);
                                                                                                }
                                                                                            } else {
                                                                                                likeDotView.setVisibility(View.GONE);
                                                                                            }
                                                                                            likeSummaryText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                                        }
                                                                                    }
            );
            if (TextUtils.isEmpty(likeSummaryText.getText()) && feed.getCommentCount() <= 0) {
                likeCommentLayout.setVisibility(View.GONE);
            } else {
                likeCommentLayout.setVisibility(View.VISIBLE);
            }
        } catch (Resources.NotFoundException e) {
            logException(e);
        }
    }

    private void updateBookmarkIcon(SocialFeedDataModel feed) {
        if (feed.isBookmarked()) {
            bookmarkIcon.setImageResource(R.drawable.ic_bookmarked);
        } else {
            bookmarkIcon.setImageResource(R.drawable.ic_bookmark);
        }
    }

    /**
     * Shows the button bar, then hides it again only when comment, like and share are all GONE.
     * Bookmark is not part of that test. Share follows ContentHelper.isInternalShareEnabled and
     * comment follows the model's comment visibility. Like must already have been set by
     * updateLikeIcon. The inline editor is always hidden.
     */
    public final void updateActionButtons() {
        try {
            bottomButtonsLayout.setVisibility(View.VISIBLE);

            if (ContentHelper.isInternalShareEnabled(getActivity())) {
                shareLayout.setVisibility(View.VISIBLE);
            } else {
                shareLayout.setVisibility(View.GONE);
            }

            editorLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(feedModel.getCommentVisibility());

            if ((commentLayout.getVisibility() == View.GONE) &&
                    (likeLayout.getVisibility() == View.GONE) && (shareLayout.getVisibility() == View.GONE)) {
                bottomButtonsLayout.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
            } else {
                bottomDivider.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * The like button is shown only for a non-null permissions object that allows liking. The icon
     * follows isLiked even while the button is hidden.
     */
    private void updateLikeIcon(SocialFeedDataModel feed) {
        try {
            if (likeLayout != null) {
                int visibility =
                        ((feed.getPermissions() != null) && feed.getPermissions().canLike()) ? View.VISIBLE : View.GONE;
                likeLayout.setVisibility(visibility);
                if (feed.isLiked()) {
                    likeIcon.setImageResource(R.drawable.new_ic_liked);
                } else {
                    likeIcon.setImageResource(R.drawable.new_ic_like);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A parse failure is logged and leaves the preview as it was. Tapping the preview opens its
     * URL through ContentHelper.openUrl.
     */
    private void updateUrlPreview(SocialFeedDataModel feed) throws Exception {
        try {
            // The preview is kept as JSON on the model and parsed with the shared Gson instance on
            // each bind. The click listener captures this parsed object.
            if (!TextUtils.isEmpty(feed.getUrlPreviewJson())) {
                com.cybenex.socialfeed.newmodels.UrlPreview urlPreview = GsonProvider.getGson()
                        .fromJson(feed.getUrlPreviewJson(), com.cybenex.socialfeed.newmodels.UrlPreview.class);
                urlPreviewView.setVisibility(View.VISIBLE);
                urlPreviewView.setData(urlPreview);
                urlPreviewView.setOnClickListener(new DebouncedClickListener(v -> openUrlPreview(urlPreview, v)));
            } else {
                hideUrlPreview();
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Opens the preview's URL through AppHelper.openWeblink, passing an empty second string and
     * false for both flags.
     */
    public final void openUrlPreview(com.cybenex.socialfeed.newmodels.UrlPreview urlPreview, View v) {
        AppHelper.openWeblink(getActivity(), urlPreview.getUrl(), "",
                false, false);
    }

    public final void hideUrlPreview() throws Exception {
        // Clears the preview through UrlPreview.clear; its visibility is not changed here.
        urlPreviewView.clear();
    }

    /**
     * Only the type argument is read. The view is bound to feedModel's own giphy object. An empty
     * type leaves giphyView as it was.
     */
    public final void showGiphy(String giphyImageUrl, String type) {
        if (!type.equals("")) {
            giphyView.setVisibility(View.VISIBLE);
            giphyView.bind(feedModel.getGiphy(), "social",
                    0, 0, this, false);
        }
    }

    /**
     * When both keys are present, EXTRA_FEED_DATA wins over extra_social_feed. The deep-link
     * fields are read only when the deep-link key exists, so isFromDeepLink stays false for
     * instances made by the other factories. With no arguments at all, feedId stays null and
     * loadFeed requests nothing.
     */
    private void readArguments() throws Exception {
        if (getArguments() != null) {
            feedId = getArguments().getInt("EXTRA_FEED_ID");
            if (getArguments().getParcelable("EXTRA_FEED_DATA") != null) {
                feedModel = getArguments().getParcelable("EXTRA_FEED_DATA");
            } else {
                feedModel = getArguments().getParcelable("extra_social_feed");
            }
            if (getArguments().containsKey("extra_deep_link_data")) {
                isFromDeepLink = getArguments().getBoolean("is_from_deep_link");
                deepLinkData = getArguments().getParcelable("extra_deep_link_data");
            }
        }
    }

    /**
     * A deep link is loaded by its own id and parameters. Otherwise the query map is built from
     * the argument copy of the post. Example: a scheduled post, status 5, with origin set and no
     * origin term id sends {isScheduled: "1", origin: its origin}. A post opened by id alone sends
     * an empty map.
     */
    public final void loadFeed() {
        if (isFromDeepLink) {
            viewModel.loadFeedDetails(deepLinkData.getId(), deepLinkData.getParams());
        } else if (feedId != null) {
            HashMap<String, String> paramMap = new HashMap<>();
            if ((feedModel != null) && (feedModel.getStatus() == 5)) {
                paramMap.put("isScheduled", "1");
            }
            if ((feedModel != null) && !TextUtils.isEmpty(feedModel.getOrigin())) {
                paramMap.put("origin", feedModel.getOrigin());
            }
            if ((feedModel != null) && !TextUtils.isEmpty(feedModel.getOriginTermId())) {
                paramMap.put("originTermId", feedModel.getOriginTermId());
            }
            viewModel.loadFeedDetails(String.valueOf(feedId), paramMap);
        }
    }

    /**
     * Called from the FlagCommentDialog listener set in onOptionsItemSelected, with the chosen
     * reason and the post id. A null feedModel throws and is logged.
     */
    public final void flagFeed(String reasonOfFlagging) throws Exception {
        try {
            viewModel.flagFeed(reasonOfFlagging, feedModel.getId());
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Requests a translation of the post on the io scheduler and delivers the result on the main
     * thread. The description is collapsed when the request starts. checkTranslationResponse turns
     * a failed response into an error, and onErrorReturn posts that error as a toast. RxJava 2
     * does not accept null items, so the null returned by emitErrorToast ends the stream through
     * onError, which reaches showTranslationFallback. A successful response goes through
     * handleTranslationResult to applyTranslation.
     */
    public final void fetchTranslation() {
        ApiClient.getInstance()
                .translateSocialPost(feedModel.getId(), buildTranslationParams())
                .doOnSubscribe(disposable -> scheduleCollapse(disposable))
                .doOnComplete(SocialFeedDetailFragment::emptyAction)
                .map(response -> checkTranslationResponse(response))
                .onErrorReturn(throwable -> emitErrorToast(throwable))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<Translation>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseModel<Translation> translationBaseModel) {
                        SocialFeedDetailFragment.this.
                                handleTranslationResult(translationBaseModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        SocialFeedDetailFragment.this.
                                showTranslationFallback(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Example: post id 42 gives {id: "42", lang: NewPreferenceHelper.language}. The language comes
     * from that static field, not from the per-activity preference read in onViewCreated.
     */
    public final Map<String, String> buildTranslationParams() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(feedModel.getId()));
        params.put("lang", NewPreferenceHelper.language);
        return params;
    }

    /**
     * Turns an unsuccessful response into an ErrorInfo carrying the server message, so it goes
     * down the error path instead of reaching onNext.
     */
    public final BaseModel<Translation> checkTranslationResponse(BaseModel<Translation> response) throws Exception {
        if (!response.isSuccess()) {
            throw new ErrorInfo(response.getMessage());
        }
        return response;
    }

    public final void handleTranslationResult(BaseModel<Translation> response) {
        try {
            applyTranslation(response);
        } catch (Exception e) {
            Utilities.Log(e);
        }

    }

    /**
     * Posts an ApiException of type ERROR_TOAST to the view model's error LiveData, which
     * observeFeedDetails routes to handleError. postValue is used because this runs off the main
     * thread.
     */
    public final BaseModel emitErrorToast(Throwable throwable) throws Exception {
        ApiException error = new ApiException(throwable, ErrorType.ERROR_TOAST);
        this.viewModel.getError().postValue(error);
        return null;
    }

    public final void collapseAfterTranslation() {
        collapseDescription();
    }

    /**
     * Runs on the thread that subscribes, which is the io scheduler because subscribeOn comes
     * later in the chain, so the collapse is posted to the main looper. The disposable is not
     * kept.
     */
    public final void scheduleCollapse(Disposable disposable) throws Exception {
        new Handler(Looper.getMainLooper()).post(() -> collapseAfterTranslation());
    }

    /**
     * With a response, the text from the server is stored on the model, its spannable is built and
     * the translation is shown. With null, as onTranslateClicked passes once a translation exists,
     * no network is used: a missing spannable is built from the stored text and the shown version
     * is flipped. Example: showing the original, a tap shows the translation, and the next tap
     * shows the original again. Both paths finish by restoring the expanded flag and calling
     * bindDescription.
     */
    public final void applyTranslation(BaseModel<Translation> translationResponse) throws Exception {
        try {
            Translation translation;
            if (translationResponse != null && translationResponse.getData() != null) {
                translation = translationResponse.getData();
                if (translation != null) {
                    if (!TextUtils.isEmpty(translation.getText())) {
                        this.feedModel.setTranslatedText(translation.getText());
                        this.feedModel.buildTranslatedDescription(this.getActivity(), false);
                    }
                } else {
                    this.feedModel.setTranslatedText(this.feedModel.getDescription());
                    if (!TextUtils.isEmpty(this.feedModel.getTranslatedText())) {
                        this.feedModel.buildTranslatedDescription(this.getActivity(), false);
                    }
                }

                this.feedModel.setShowingTranslation(true);
            } else {
                if (!TextUtils.isEmpty(this.feedModel.getTranslatedText()) && TextUtils.isEmpty(this.feedModel.getTranslatedSpannable())) {
                    this.feedModel.buildTranslatedDescription(this.getActivity(), false);
                }

                if (this.feedModel.isShowingTranslation()) {
                    this.feedModel.setShowingTranslation(false);
                } else {
                    this.feedModel.setShowingTranslation(true);
                }
            }

            this.descriptionView.setExpandedFlag(this.feedModel.isExpanded());
            this.bindDescription();
        } catch (Exception e) {
            this.logException(e);
        }
    }

    /**
     * Marks the translation as failed on the model and lets the model decide the translate
     * button's visibility from that.
     */
    private void showTranslationFallback(Throwable throwable) {
        this.feedModel.setTranslationFailed(true);
        this.descriptionView.setTranslateVisibility(this.feedModel.getTranslateVisibility());
    }

    public final void bindMedia() throws Exception {
        // The media grid is shown only for a non-empty list. Taps on it come back through
        // onMediaClicked and onMoreMediaClicked.
        if ((feedModel.getMedia() != null) && !feedModel.getMedia().isEmpty()) {
            mediaView.setVisibility(View.VISIBLE);
            mediaView.setMediaList(feedModel.getMedia(), this);
        } else {
            mediaView.setVisibility(View.GONE);
        }
    }

    /**
     * The doOnComplete action in fetchTranslation. Its body is empty.
     */
    public static void emptyAction() throws Exception {
    }

    /**
     * The translated spannable is used only while the translation is shown and its text exists;
     * otherwise the original description is used. An empty result hides the view. Scheduled posts
     * get no translate button, and the label shows which version is on screen.
     */
    public final void bindDescription() throws Exception {
        SpannableStringBuilder description;
        if (feedModel.isShowingTranslation()) {
            if (!TextUtils.isEmpty(feedModel.getTranslatedText())) {
                description = feedModel.getTranslatedSpannable();
            } else {
                description = feedModel.getDescriptionSpannable();
            }
        } else {
            description = feedModel.getDescriptionSpannable();
        }

        if (!TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.VISIBLE);
            expandedStates.put(feedPosition, false);
            descriptionView.setContent(description, expandedStates, feedPosition);

            // Scheduled posts cannot be translated.
            if (feedModel.getStatus() == 5) {
                descriptionView.setTranslateVisibility(View.GONE);
            } else {
                descriptionView.setTranslateVisibility(feedModel.getTranslateVisibility());
            }

            if (feedModel.isShowingTranslation()) {
                descriptionView.showTranslatedLabel();
            } else {
                descriptionView.showOriginalLabel();
            }
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the like summary text and the like icon. The summary comes from
     * ContentHelper.getLikeSummary. It is shown only when it is non-empty and the user may like.
     * An empty summary also hides the dot.
     */
    public final void bindLikeSummary(SocialFeedDataModel feed) throws Exception {
        try {
            if ((feed.getLikeCount() > 0) || (feed.getCommentCount() > 0)) {
                likeCommentLayout.setVisibility(View.VISIBLE);
                likeSummaryDivider.setVisibility(View.VISIBLE);
                if (feed.getLikeCount() > 0) {
                    feed.getCommentCount();
                }
            } else {
                likeCommentLayout.setVisibility(View.GONE);
                likeSummaryDivider.setVisibility(View.VISIBLE);
            }
            String summary = ContentHelper.getLikeSummary(getActivity(),
                    feed);
            if (!TextUtils.isEmpty(summary)) {
                likeSummaryText.setText(summary);
                feed.getCommentCount();
            } else {
                likeSummaryText.setVisibility(View.GONE);
                likeSummaryText.setText("");
                likeDotView.setVisibility(View.GONE);
            }
            if (feed.isLiked()) {
                likeIcon.setImageResource(R.drawable.new_ic_liked);
            } else {
                likeIcon.setImageResource(R.drawable.new_ic_like);
            }
            if (!TextUtils.isEmpty(summary) && feed.getPermissions().canLike()) {
                likeSummaryText.setVisibility(View.VISIBLE);
                likeSummaryText.setText(summary);
            } else {
                likeSummaryText.setVisibility(View.GONE);
            }
            // The same one-shot 60 percent width check as in updateCommentLikeSummary. Here it
            // tests the summary string computed above instead of the view's text.
            likeSummaryText.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                    ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                        @Override
                                                                                        public void onGlobalLayout() {

                                                                                            if (!TextUtils.isEmpty(summary) && (feed.getCommentCount() > 0) &&
                                                                                                    (likeSummaryText.getVisibility() == View.VISIBLE) &&
                                                                                                    (commentsCountText.getVisibility() == View.VISIBLE)) {

                                                                                                double textWidth = likeSummaryText.getMeasuredWidth();

                                                                                                if (textWidth < (screenWidth * .60)) {
                                                                                                    likeDotView.setVisibility(View.VISIBLE);
                                                                                                    likeCommentLayout.setOrientation(LinearLayout.HORIZONTAL);
                                                                                                } else {
                                                                                                    likeCommentLayout.setOrientation(LinearLayout.VERTICAL);
                                                                                                    likeDotView.setVisibility(View.GONE);
                                                                                                }
                                                                                            } else {
                                                                                                likeDotView.setVisibility(View.GONE);
                                                                                            }
                                                                                            likeSummaryText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                                        }
                                                                                    }
            );
            // Runs before the layout listener fires, so the row is visible whenever there is a
            // summary or a comment. The listener later changes only the orientation and the dot.
            if (TextUtils.isEmpty(summary) && feed.getCommentCount() <= 0) {
                likeCommentLayout.setVisibility(View.GONE);
            } else {
                likeCommentLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Watches the view model's like result. Each non-null value reaches onFeedModified.
     */
    public final void observeFeedChanges() {
        if (viewModel != null) {
            viewModel.getLikeResult().observe(this.getViewLifecycleOwner(), this::onFeedModified);
        }
    }

    /**
     * Takes the like result as the new feedModel, redraws the like summary from it and broadcasts
     * action 1. broadcastFeedUpdate sets feedUpdated first, so this fragment's receiver skips the
     * echo.
     */
    public final void onFeedModified(SocialFeedDataModel feed) {
        if (feed != null) {
            try {
                feedModel = feed;
                updateLikes(feedModel, feedModel.isLiked());
                broadcastFeedUpdate(feedModel, 1);
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Watches the view model's feed update LiveData, handled by onFeedReloadedFromDetail.
     */
    public final void observeFeedReloads() {
        if (viewModel != null) {
            viewModel.getFeedUpdate().observe(this.getViewLifecycleOwner(), feed -> onFeedReloadedFromDetail(feed));
        }
    }

    /**
     * Sends every error from the view model to handleError, including the toast errors posted by
     * emitErrorToast.
     */
    public final void observeFeedDetails() {
        viewModel.getError().observe(this.getViewLifecycleOwner(), this::handleError);
    }

    /**
     * Drives the base fragment's loaders from the detail view model's loading state.
     */
    public final void observeLoadingChanges() {
        viewModel.getLoadingState().observe(this.getViewLifecycleOwner(), state -> onLoadingStateChanged(state));
    }

    /**
     * Watches the loaded detail response, handled by onFeedLoaded.
     */
    public final void observeFeedLoaded() {
        if (viewModel != null) {
            viewModel.getFeedDetails().observe(this.getViewLifecycleOwner(), response -> onFeedLoaded(response));
        }
    }

    /**
     * Watches the bookmark result, handled by onFeedDetailsReceived.
     */
    public final void observeFeedPosted() {
        if (viewModel != null) {
            viewModel.getBookmarkResult().observe(this.getViewLifecycleOwner(), feed -> onFeedDetailsReceived(feed));
        }
    }

    /**
     * Watches the delete result, handled by onFeedDeleted.
     */
    public final void observeLikeState() {
        if (viewModel != null) {
            viewModel.getDeleteResult().observe(this.getViewLifecycleOwner(), this::onFeedDeleted);
        }
    }

    /**
     * Watches socialFeedViewModel's loading state, so initViews must have created that view model
     * first.
     */
    public final void observeLoadingState() {
        socialFeedViewModel.getLoadingState().observe(this.getViewLifecycleOwner(), state -> onCircularLoadingState(state));
    }

    /**
     * Watches the share link result from socialFeedViewModel, which onClick requests for the share
     * button.
     */
    public final void observeExternalShare() {
        socialFeedViewModel.getShareResult()
                .observe(this.getViewLifecycleOwner(), this::shareFeed);
    }

    /**
     * The share URL is stored on feedModel before sharing, so ContentHelper.shareFeed sees it.
     */
    public final void shareFeed(ExternalShare externalShare) {
        try {
            // A null ExternalShare or feedModel throws here and is logged, so nothing is shared.
            feedModel.setShareUrl(externalShare.getUrl());
            ContentHelper.shareFeed(getActivity(), feedModel);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Replaces feedModel and tells other screens through action 6. This screen is not rebound.
     */
    public final void onFeedReloadedFromDetail(SocialFeedDataModel feed) {
        if (feed != null) {
            try {
                feedModel = feed;
                broadcastFeedUpdate(feedModel, 6);
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Handles the bookmark result. The like summary and bookmark icon are redrawn from it and
     * action 41 is broadcast. This fragment's receiver also gets action 41 and redraws the icon
     * once more.
     */
    public final void onFeedDetailsReceived(SocialFeedDataModel feed) {
        if (feed != null) {
            try {
                feedModel = feed;
                updateLikes(feed, feed.isLiked());
                updateBookmarkIcon(feedModel);
                broadcastFeedUpdate(feedModel, 41);
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Leaves the screen first, then broadcasts action 5 carrying the deleted model that was passed
     * in.
     */
    public final void onFeedDeleted(SocialFeedDataModel feed) {
        if (feed != null) {
            try {
                getActivity().onBackPressed();
                broadcastFeedUpdate(feed, 5);
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * A response with null data leaves the previous state in place. invalidateOptionsMenu lets onCreateOptionsMenu
     * build the menu, which needs feedModel. commentCount caches the loaded count.
     */
    public final void onFeedLoaded(BaseModel response) {
        if (response != null) {
            // Runs for any non-null response, even one whose data is null.
            hideEmptyState();
            // feedModel is assigned before the null check, so a response without data sets
            // feedModel to null while the views keep their last content.
            feedModel = (SocialFeedDataModel) response.getData();
            if (feedModel != null) {
                try {
                    refreshNotifications();
                    commentCount = feedModel.getCommentCount();
                    getActivity().invalidateOptionsMenu();
                    bindFeedData();
                } catch (Exception e) {
                    logException(e);
                }
            }
        }
    }

    /**
     * Maps the four loading states of the detail view model to the base fragment's loader calls.
     * Any other state is ignored.
     */
    public final void onLoadingStateChanged(LoadingState state) {
        if (state != null) {
            switch (state) {
                case CIRCULAR_LOADING: {
                    refreshLoaderColor();
                    break;
                }
                case CIRCULAR_LOADING_COMPLETED: {
                    resetProgress();
                    break;
                }
                case LOADING: {
                    showLoader();
                    break;
                }
                case LOADING_COMPLETED: {
                    hideLoader();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Handles only the two circular states from socialFeedViewModel.
     */
    public final void onCircularLoadingState(LoadingState state) {
        if (state != null) {
            switch (state) {
                case CIRCULAR_LOADING: {
                    refreshLoaderColor();
                    break;
                }
                case CIRCULAR_LOADING_COMPLETED: {
                    resetProgress();
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public Class<SocialFeedDetailViewModel> getViewModelClass() {
        return SocialFeedDetailViewModel.class;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        // The factory gets the whole arguments bundle, including the keys readArguments does not
        // read.
        return new SocialFeedDetailViewModelFactory(getActivity().getApplication(),
                getActivity(), getArguments());
    }

    @Override
    public boolean shouldUseToast() {
        // True once a post has been passed in or loaded. onRetry reloads only while it is false.
        return feedModel != null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_social_feed_detail_newst;
    }

    @Override
    public void onCommentsUpdated() {
    }

    @Override
    public void onSocialTextClicked(SocialTextMode tagType, String message, SocialFeedDataModel feed) {
        // Every tag mode opens FeedListFragment.newInstanceForTag with the clicked text and the
        // post.
        try {
            ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
            activityListener.showFragmentWithTransitions(FeedListFragment.newInstanceForTag(message, feed), sharedViews);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Used for the separator between two tagged names. The empty onClick gives the text span
     * styling without any tap action.
     */
    public final ClickableTextSpan createNoActionSpan(int color, Activity activity) {
        return new ClickableTextSpan(color, Color.LTGRAY, false, FontProvider.getInstance().getRegular(activity)) {
            @Override
            public void onClick(View widget) {
            }
        };
    }

    /**
     * Hides the soft keyboard for the focused view. With no focused view or window token there is
     * nothing to hide.
     */
    public void hideKeyboard() {
        try {
            if ((getActivity().getCurrentFocus() != null) && (getActivity().getCurrentFocus().getWindowToken() != null)) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            try {
                logException(e);
            } catch (Exception ex) {
                logException(ex);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Edit opens PostFeedActivityNew with the post and its channel through postFeedLauncher.
        // Delete shows a DeleteConfirmDialog whose answer comes back to onDeleteConfirmed or
        // onDeleteCancelled. Flag opens FlagCommentDialog unless the post is already flagged, in
        // which case a toast is shown. Only Resources.NotFoundException is caught here, and the
        // item is always passed on to super.
        try {
            int id = item.getItemId();
            if (id == R.id.action_edit) {
                if (feedModel != null) {
                    SocialChannelModel channelModel = null;
                    if ((feedModel.getSocialChannel() != null) && (SocialFeedDetailFragment.this.feedModel.getSocialChannel() != null)) {
                        channelModel = feedModel.getSocialChannel();
                    }

                    PostFeedActivityNew.startForEdit(SocialFeedDetailFragment.this, REQUEST_EDIT,
                            feedModel, 0, channelModel, true, postFeedLauncher);
                }
            } else if (id == R.id.action_delete) {
                if (getActivity() != null) {
                    DeleteConfirmDialog deleteConfirmDialog;

                    deleteConfirmDialog = new DeleteConfirmDialog(getActivity(),
                            getActivity().getResources().getString(R.string.delete),
                            getActivity().getResources().getString(R.string.delete_post),
                            this);
                    deleteConfirmDialog.show();
                }
            } else if (id == R.id.action_flag) {
                if (getActivity() != null) {
                    if (feedModel != null) {
                        if (!feedModel.isFlagged()) {
                            FlagCommentDialog flagFeedBottomSheet =
                                    FlagCommentDialog.newInstance(ReportType.SOCIALFEED);
                            flagFeedBottomSheet.show(getActivity().getSupportFragmentManager(), FlagCommentDialog.class.getName());
                            flagFeedBottomSheet.setListener(reasonOfFlagging -> flagFeed(reasonOfFlagging));
                        } else {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.info_msg_already_flagged), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            logException(e);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMediaClicked(int position, View point, String image_url, int loopCount, int scrollPos) {
        try {
            // A single video plays in VideoPlayerActivity. A single image opens
            // DragToDismissActivity with a one-item list. With more items the whole list is
            // converted and opened at the tapped position. Each MediaData gets the URL and
            // thumbnail, plus the video flag and URL for videos.
            if ((feedModel.getMedia() != null) && (feedModel.getMedia().size() == 1)) {
                if (feedModel.getMedia().get(0).isVideo()) {
                    VideoPlayerActivity.launch(getActivity(), feedModel.getMedia().get(0).getVideoUrl());
                } else {
                    ArrayList<com.cybenex.dragtodismiss.MediaData> mediaDataList = new ArrayList<>();
                    for (int i = 0;
                         i < feedModel.getMedia().size(); i++) {
                        com.cybenex.dragtodismiss.MediaData mediaData = new com.cybenex.dragtodismiss.MediaData();
                        mediaData.setUrl(feedModel.getMedia().get(i).getUrl());
                        mediaData.setThumbnailUrl(feedModel.getMedia().get(i).getThumbnailUrl());
                        if (feedModel.getMedia().get(i).isVideo()) {
                            mediaData.setVideo(true);
                            mediaData.setVideoUrl(feedModel.getMedia().
                                    get(i).getVideoUrl());
                        }
                        mediaDataList.add(mediaData);
                    }
                    DragToDismissActivity.launch(getActivity(), mediaDataList, feedModel.getId(),
                            position, point);
                }
            } else if ((feedModel.getMedia() != null) && !feedModel.getMedia().isEmpty()) {
                ArrayList<com.cybenex.dragtodismiss.MediaData> mediaDataList = new ArrayList<>();
                for (int j = 0;
                     j < feedModel.getMedia().size(); j++) {
                    com.cybenex.dragtodismiss.MediaData mediaData = new com.cybenex.dragtodismiss.MediaData();
                    mediaData.setUrl(feedModel.getMedia().get(j).getUrl());
                    mediaData.setThumbnailUrl(feedModel.getMedia().get(j).getThumbnailUrl());
                    if (feedModel.getMedia().get(j).isVideo()) {
                        mediaData.setVideo(true);
                        mediaData.setVideoUrl(feedModel.getMedia().get(j).getVideoUrl());
                    }
                    mediaDataList.add(mediaData);
                }
                DragToDismissActivity.launch(getActivity(),
                        mediaDataList, feedModel.getId(), position, point);
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onMoreMediaClicked(int position) {
        try {
            // Acts only for more than one item. Opens DragToDismissListActivity with every item,
            // the author's first name, the tapped position and mediaView.
            if ((feedModel != null) && (feedModel.getMedia() != null) && (feedModel.getMedia().size() > 1)) {
                ArrayList<com.cybenex.dragtodismiss.MediaData> mediaDataList = new ArrayList<>();
                for (int i = 0;
                     i < feedModel.getMedia().size(); i++) {
                    com.cybenex.dragtodismiss.MediaData mediaData = new com.cybenex.dragtodismiss.MediaData();
                    mediaData.setUrl(feedModel.getMedia().get(i).getUrl());
                    mediaData.setThumbnailUrl(feedModel.getMedia().get(i).getThumbnailUrl());
                    if (feedModel.getMedia().get(i).isVideo()) {
                        mediaData.setVideo(true);
                        mediaData.setVideoUrl(feedModel.getMedia().get(i).getVideoUrl());
                    }
                    mediaDataList.add(mediaData);
                }
                DragToDismissListActivity.launch(getActivity(), mediaDataList,
                        feedModel.getId(),
                        feedModel.getUser().getFirstName(), position,
                        mediaView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // After the keyboard is hidden, comment changes flagged by the broadcast receivers are
        // drawn from feedModel. commentsRefreshNeeded is not cleared here.
        super.onResume();
        hideKeyboard();
        if (commentsRefreshNeeded) {
            try {
                if (feedModel != null) {
                    bindCommentsLink(feedModel);
                    updateCommentLikeSummary(feedModel);
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onRefresh() throws Exception {
    }

    @Override
    public void onLoadMore() throws Exception {
    }

    @Override
    public void onCommentLikeClicked(int position) {
    }

    @Override
    public void onRetry() {
        // Reloads only while there is still no post to show.
        if (!shouldUseToast()) {
            loadFeed();
        }
    }

    @Override
    public void onCommentDeleteClicked(int position) {
    }

    @Override
    public void onDeleteCancelled() {
        // Records the cancellation on the model. Nothing is sent to the view model.
        feedModel.setDeleteCancelled(true);
    }

    @Override
    public void onDeleteConfirmed() {
        try {
            // The delete result comes back through getDeleteResult to onFeedDeleted.
            viewModel.deleteFeed(feedModel);
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onScrollToTop() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void collapseDescription() {
        try {
            descriptionView.collapse();
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu comes before super.onCreate, so the menu callbacks are on from
        // creation.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        try {
            // Unregisters the three receivers that initViews registered. The null check covers a
            // view that was destroyed before initViews ran.
            LocalBroadcastManager broadcastManager = this.localBroadcastManager;
            if (broadcastManager != null) {
                broadcastManager.unregisterReceiver(feedUpdateReceiver);
                this.localBroadcastManager.unregisterReceiver(commentEditReceiver);
                this.localBroadcastManager.unregisterReceiver(commentReplyReceiver);
            }
        } catch (Exception e) {
            logException(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Builds the menu in toolbar3's own menu; the menu passed in is not used. It needs
        // feedModel, so nothing is built until a post is present, which is why onFeedLoaded
        // invalidates the menu. The author sees edit and delete; anyone else sees flag.
        try {
            if ((toolbar3 != null) && (feedModel != null)) {
                if (toolbar3.getMenu() != null) {
                    toolbar3.getMenu().clear();
                }
                toolbar3.inflateMenu(R.menu.menu_feed_item);
                Menu menuNew = toolbar3.getMenu();
                if (menuNew != null) {
                    if (feedModel.getUser().getUserId() == NewPreferenceHelper.getUserId(getActivity())) {
                        menuNew.findItem(R.id.action_edit).setVisible(true);
                        menuNew.findItem(R.id.action_delete).setVisible(true);
                        menuNew.findItem(R.id.action_flag).setVisible(false);
                    } else {
                        menuNew.findItem(R.id.action_edit).setVisible(false);
                        menuNew.findItem(R.id.action_delete).setVisible(false);
                        menuNew.findItem(R.id.action_flag).setVisible(true);
                    }
                    tintMenu(menuNew);
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public void onViewMoreClicked(int position, boolean expanded) {
    }

    @Override
    public void onReplyClicked(int position, String text) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs the close deferred by an action 5 broadcast. The flag is cleared first so the close
        // happens only once.
        if (!hidden && finishOnResume) {
            finishOnResume = false;
            getActivity().onBackPressed();
        }
        try {
            // When the fragment is shown again and its toolbar menu has no visible items, the menu
            // is invalidated and rebuilt directly through onCreateOptionsMenu.
            if (!hidden && (getActivity() != null) && (toolbar3 != null)) {
                if ((toolbar3.getMenu() == null) ||
                        ((toolbar3.getMenu() != null) && (!toolbar3.getMenu().hasVisibleItems()))) {
                    try {
                        getActivity().invalidateOptionsMenu();
                        onCreateOptionsMenu(toolbar3.getMenu(), getActivity().getMenuInflater());
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    @Override
    public void onMentionClicked(int position, String text) {
    }

    /**
     * Opens the model's GIF in the viewer, which takes its Giphy id.
     */
    @Override
    public void onGiphyClicked(String url, int width, int height, View view, String type) {
        DragToDismissGiphyActivity.launch(getActivity(), feedModel.getGiphy().getGiphyId());
    }

    @Override
    public void onTranslateClicked(int position, boolean translated) {
        // The first tap, with no translated text stored, fetches it and needs a network
        // connection. Later taps only collapse the description and toggle between the stored
        // translation and the original through applyTranslation(null).
        if (TextUtils.isEmpty(feedModel.getTranslatedText())) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                fetchTranslation();
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.connection_issue),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            descriptionView.collapse();

            try {
                applyTranslation(null);
            } catch (Exception e) {
                logException(e);
            }
        }

    }

    @Override
    public void onClick(View view) {
        // A tap on the channel opens that channel's feed list. The editor and its text field, the
        // comment count and the comment button open CommentsAndLikesActivity on the comments tab.
        // The like summary opens it with extra_is_for_comment false. Share asks
        // socialFeedViewModel for a link, which comes back to shareFeed. Bookmark asks the view
        // model for the opposite of the current state, which comes back to onFeedDetailsReceived.
        super.onClick(view);
        try {
            if (view == channelLayout) {
                try {
                    if (feedModel != null && feedModel.getSocialChannel() != null) {
                        ArrayList<Pair<View, String>> sharedViews = new ArrayList<>();
                        activityListener.showFragmentWithTransitions(FeedListFragment.newInstanceForChannel(feedModel.getSocialChannel()), sharedViews);
                    }
                } catch (Exception e) {
                    logException(e);
                }
            } else {
                View editor = this.editorLayout;
                // Compared by identity with the editor's inner etComment view, which is looked up
                // again on every click.
                if (view != editor && view != (RichEditText) ((RichEditorCommentView) editor.findViewById(R.id.editor))
                        .findViewById(R.id.etComment)) {
                    if (view != commentsCountText && view != commentLayout) {
                        if (view == likeSummaryText) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("extra_social_feed", feedModel);
                            bundle.putInt("extra_id", feedModel.getId());
                            bundle.putBoolean("extra_is_for_comment", false);
                            bundle.putBoolean("extra_can_like", feedModel.getPermissions().canLike());
                            bundle.putBoolean("extra_is_liked", feedModel.isLiked());
                            bundle.putString("extra_from", CommentsAndLikesActivity.Origin.FEED.name());
                            bundle.putInt("CONTENT_TYPE", DeepLinkType.ContentType.SOCIAL.getValue());
                            // The permissions are read through canLike just above without a null
                            // check, so this check only guards the two extras below.
                            if (feedModel.getPermissions() != null) {
                                bundle.putBoolean("extra_can_comment", feedModel.getPermissions().canComment());
                                bundle.putBoolean("extra_can_view_comment", feedModel.getPermissions().canViewComment());
                            }
                            bundle.putString("extra_label", feedModel.getLabel());
                            CommentsAndLikesActivity.launch(getActivity(), bundle);
                        } else if (view == shareLayout) {
                            try {
                                if (feedModel != null) {
                                    socialFeedViewModel.fetchShareLink(feedModel.getId());
                                }
                            } catch (Exception e) {
                                logException(e);
                            }
                        } else if (view == bookmarkLayout) {
                            // Outside any inner try, so a null feedModel here falls to the outer
                            // catch and is logged.
                            viewModel.setBookmark(feedModel, !feedModel.isBookmarked());
                        }
                    } else {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("extra_social_feed", feedModel);
                            bundle.putInt("extra_id", feedModel.getId());
                            bundle.putInt("CONTENT_TYPE", DeepLinkType.ContentType.SOCIAL.getValue());
                            bundle.putBoolean("extra_is_for_comment", true);
                            bundle.putBoolean("extra_can_like", feedModel.getPermissions().canLike());
                            bundle.putBoolean("extra_is_liked", feedModel.isLiked());
                            bundle.putString("extra_from", CommentsAndLikesActivity.Origin.FEED.name());
                            if (feedModel.getPermissions() != null) {
                                bundle.putBoolean("extra_can_comment", feedModel.getPermissions().canComment());
                                bundle.putBoolean("extra_can_view_comment", feedModel.getPermissions().canViewComment());
                            }
                            bundle.putString("extra_label", feedModel.getLabel());
                            CommentsAndLikesActivity.launch(getActivity(), bundle);
                        } catch (Exception e) {
                            logException(e);
                        }
                    }
                } else {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extra_social_feed", feedModel);
                        bundle.putInt("CONTENT_TYPE", DeepLinkType.ContentType.SOCIAL.getValue());
                        bundle.putInt("extra_id", feedModel.getId());
                        bundle.putBoolean("extra_is_for_comment", true);
                        bundle.putBoolean("extra_can_like", feedModel.getPermissions().canLike());
                        bundle.putBoolean("extra_is_liked", feedModel.isLiked());
                        bundle.putString("extra_from", CommentsAndLikesActivity.Origin.FEED.name());
                        if (feedModel.getPermissions() != null) {
                            bundle.putBoolean("extra_can_comment", feedModel.getPermissions().canComment());
                            bundle.putBoolean("extra_can_view_comment", feedModel.getPermissions().canViewComment());
                        }
                        bundle.putString("extra_label", feedModel.getLabel());
                        CommentsAndLikesActivity.launch(getActivity(), bundle);
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    public static void onEditResult(ActivityResult result) {
    }

    /**
     * Wraps the whole text in a createPlainSpan span in the username color and returns it in a new
     * builder.
     */
    public final SpannableStringBuilder createUsernameSpannable(String username, Activity activity) {
        SpannableStringBuilder postedUsersValue = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(username);
        spannableString.setSpan(createPlainSpan(ContextCompat.getColor(activity, R.color.usernamecolor), activity),
                0, username.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        postedUsersValue.append(spannableString);
        return postedUsersValue;
    }

    /**
     * Styles text like a link while its onClick does nothing.
     */
    public final ClickableTextSpan createPlainSpan(int linkColor, Activity activity) {
        return new ClickableTextSpan(linkColor,
                Color.BLACK, false, FontProvider.getInstance().getRegular(activity)) {
            @Override
            public void onClick(View widget) {
            }
        };
    }

    /**
     * Taps run through ClickDebouncer. getClickableText receives userName as type and groupName as
     * name. It opens the profile for userId unless type equals "unknown", ignoring case.
     * buildTaggedUsersText passes the user's first name and profile image in these two slots.
     */
    public final ClickableTextSpan createUserSpan(int linkColor, final int userId, final String groupName, final String userName, final Activity activity) throws Exception {
        return new ClickableTextSpan(linkColor,
                Color.LTGRAY, false, FontProvider.getInstance().getBold(activity)) {
            @Override
            public void onClick(View widget) {
                ClickDebouncer.getInstance().run(() -> {
                    getClickableText(userName, userId, groupName);
                });
            }

            private void getClickableText(String type, int id, String name) {
                if (!type.equalsIgnoreCase("unknown")) {
                    AppUtils.openProfile(SocialFeedDetailFragment.this.getActivity(), id, name, true);
                }
            }
        };
    }

    /**
     * bindFeedData runs at once with the spannables the current model already carries. Half a
     * second later the description spannable is rebuilt on the main thread, and nothing in this
     * method rebinds after that rebuild.
     */
    public final void reloadFeedDelayed() throws Exception {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                feedModel.buildDescription(getActivity(), false);
            }
        }, 500);
        bindFeedData();
    }

    /**
     * Reacts to feed broadcasts from any screen, this one included. Actions 1, 5, 11 and 12 act
     * only when the id matches feedModel. If feedModel is still null, that comparison throws and
     * the exception is logged.
     */
    public BroadcastReceiver feedUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int feedAction = intent.getIntExtra("extra_social_feed_action", -1);
                int feedId = intent.getIntExtra("extra_social_feed_id", -1);
                switch (feedAction) {
                    case 1:
                    // 555 is handled the same way as action 1.
                    case 555:
                        if ((feedId != -1) && (feedModel.getId() == feedId)) {
                            // Skip the update this fragment broadcast itself.
                            if (!feedUpdated) {
                                feedModel = intent.getParcelableExtra("extra_social_feed");
                                reloadFeedDelayed();
                            }
                            // Reset whenever an id matches, so only one echo after each self-sent
                            // action 1 is skipped.
                            feedUpdated = false;
                        }
                        break;
                    case 5:
                        if ((feedId != -1) && (feedModel.getId() == feedId)) {
                            // The deleted feed is not closed here. onHiddenChanged closes it the next time it
                            // is called with hidden false.
                            finishOnResume = true;
                        }
                        break;
                    case 41:
                        // Redraws the bookmark icon from feedModel as it stands, whatever post id
                        // came with the broadcast.
                        updateBookmarkIcon(feedModel);
                        break;
                    case 11:
                    case 12:
                        if ((feedId != -1) && (feedModel.getId() == feedId)) {
                            // The comment changes are drawn later, in onResume, through bindCommentsLink
                            // and updateCommentLikeSummary.
                            commentsRefreshNeeded = true;
                        }
                        break;
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    };

    /**
     * Ignored when the list is missing, the id is -1 or feedModel is not set yet. Only matching
     * content is updated, and the redraw waits for onResume.
     */
    public BroadcastReceiver commentEditReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int totalCommentCount = intent.getIntExtra("extra_comment_count", -1);
                int contentId = intent.getIntExtra("extra_content_id", -1);
                ArrayList<Comment> comments =
                        intent.getParcelableArrayListExtra("extra_comment_list");
                if ((comments != null) && (contentId != -1) && (feedModel != null)) {
                    if (contentId == feedModel.getId()) {
                        commentsRefreshNeeded = true;
                        feedModel.setComments(comments);
                        // If the count extra is missing, -1 is stored as the comment count.
                        feedModel.setCommentCount(totalCommentCount);
                        feedModel.notifyChanged();
                    }
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    };

    /**
     * Handles a reply update for one top-level comment. Completable.fromAction runs handleReply on
     * the main thread, and any error it throws reaches onError and is logged.
     */
    public BroadcastReceiver commentReplyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Completable.fromAction(() ->
                            handleReply(intent))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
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

        // Replaces the first comment whose id equals the parent id with the comment from the
        // broadcast and stores the new count. Only a content id of -1 is rejected; the post id is
        // not compared. A parent id not in the list changes nothing. A null comment list throws
        // and is logged.
        private void handleReply(Intent intent) throws Exception {
            try {
                int contentId = intent.getIntExtra("extra_content_id", -1);
                int parentId = intent.getIntExtra("extra_main_comment_id", -1);
                int commentCount = intent.getIntExtra("extra_comment_count", -1);
                Comment updatedComment = intent.getParcelableExtra("extra_main_comment");
                if (contentId != -1) {
                    for (int commentIndex = 0; commentIndex < feedModel.getComments().size(); commentIndex++) {
                        if (feedModel.getComments().get(commentIndex).getCommentId() == parentId) {
                            ArrayList<Comment> comments = feedModel.getComments();
                            comments.set(commentIndex, updatedComment);
                            feedModel.setCommentCount(commentCount);
                            feedModel.setComments(comments);
                            feedModel.notifyChanged();

                            break;
                        }
                    }
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    };

    /**
     * Ignores taps while feedModel is missing or a like request is still pending on it. A liked
     * post asks for unlike (false) and any other asks for like (true). The pending flag is set on
     * the model before updateLikes, so the expected counts are drawn at once. The request then
     * goes to viewModel.toggleLike, whose result arrives at onFeedModified.
     */
    public View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((feedModel != null) && !feedModel.isLikeInProgress()) {
                if (feedModel.isLiked()) {
                    likeInProgress = false;
                    feedModel.setLikeInProgress(true);
                    try {
                        updateLikes(feedModel, likeInProgress);

                    } catch (Exception e) {
                        logException(e);
                    }
                    viewModel.toggleLike(feedModel, likeInProgress);
                } else {
                    likeInProgress = true;
                    feedModel.setLikeInProgress(true);
                    try {
                        updateLikes(feedModel, likeInProgress);

                    } catch (Exception e) {
                        logException(e);
                    }
                    viewModel.toggleLike(feedModel, likeInProgress);
                }
            }
        }
    };
}
