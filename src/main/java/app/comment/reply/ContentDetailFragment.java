/*
 * Shows one content item in full and lets the user act on it: media, title, caption, an HTML body
 * in a WebView, event and RSVP controls, live-stream entry, rewards, like, comment, share and
 * bookmark, an approval banner, and an acknowledgement step that can hold the user on the screen.
 * onCreate reads the arguments, and onCreateView runs initViews, which finds the views, registers
 * three local broadcast receivers, paints any content passed in, attaches the SocialFeedViewModel
 * observers, then asks for the item with loadContent or loadContentById. Each detail result sets
 * currentContent and runs bindContent. User actions call view-model methods, and their results
 * come back through observers that patch currentContent, redraw the affected views and broadcast
 * content_object_update_action so other screens can follow. Back presses and toolbar navigation
 * pass through handleAcknowledgeButton, and goBack disables the back callback before it dispatches
 * back.
 */
package app.comment.reply;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AttachmentAdapter;
import adapters.MediaAdapter;
import adapters.MediaGridAdapter;

import app.ui.dialogs.CommonAlertDialog;

import tracking.ActivityTrackingViewModel;

import approvalmodels.ApprovedApprovalViewModel;
import approvalmodels.PendingApprovalViewModel;

import approvals.ApprovedApprovalFragment;
import approvals.PendingApprovalFragment;

import androidx.activity.OnBackPressedCallback;

import app.interaction.BaseFragment;
import review.ReviewTrigger;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.cybenex.ahbottomnavigation.AHBottomNavigation;
import com.cybenex.base.model.UserData;
import com.cybenex.common.activities.VideoPlayerActivity;
import com.cybenex.common.model.CommonAlertModel;
import com.cybenex.content.activities.CommentsAndLikesActivity;
import com.cybenex.content.activities.SingleFullImageActivity;
import com.cybenex.content.new_models.Attendee;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.content.new_models.ExternalShare;
import com.cybenex.content.views.RecognizedUserView;
import com.cybenex.customview.ContentImageView;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.dashboard.activities.AppContentActivity;
import com.cybenex.dashboard.activities.DashboardActivity;
import com.cybenex.dashboard.fragments.UserProfileFragment;
import com.cybenex.deeplinking.DeepLinkData;
import com.cybenex.deeplinking.DeepLinkType;
import com.cybenex.dragtodismiss.DragToDismissActivity;
import com.cybenex.dragtodismiss.DragToDismissListActivity;
import com.cybenex.dragtodismiss.MediaData;
import com.cybenex.ivs.golive.GoLiveActivity;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

import comments.CommentMenuListener;

import app.comment.FlagCommentDialog;
import dialogs.ShareOptionsDialog;

import imaging.ImageLoader;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import kotlin.Pair;

import listeners.AlertActionListener;

import io.reactivex.disposables.Disposable;

import permission.PermissionHelper;

import report.ReportType;

import resources.AppStrings;
import resources.ColorRes;
import resources.ContentHelper;
import app.drawable.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.MenuRes;
import resources.PluralsRes;

import jallavo.RewardDetailFragment;
import rewards.TangoRewardFragment;

import span.ClickableTextSpan;

import api.LoadingState;

import theme.ThemeColors;

import listeners.ClickListenerWrapper;
import ui.FontCache;

import utils.AppUtils;
import utils.DateUtils;
import utils.ShareHelper;

import app.content.vm.SocialFeedViewModel;

public class ContentDetailFragment extends BaseFragment<SocialFeedViewModel>
        implements View.OnClickListener, FlagCommentDialog.FlagCommentListener, ShareOptionsDialog.ShareOptionListener,
        MediaGridAdapter.OnMediaClickListener, AppUtils.CommentUtilsCallback, CommentMenuListener {

    public LinearLayout likeCommentLayout;
    public LinearLayout buttonLayout;
    public RelativeLayout bookmarkLayout;
    public AppCompatButton approveButton;
    public ImageView bookmarkIcon;
    public AppCompatButton rejectButton;
    public RelativeLayout userDetailsLayout;
    public TextView readMoreText;
    public RelativeLayout userNameLayout;
    public LinearLayout openLinkLayout;
    public TextView likeUserSummary;
    public RelativeLayout rsvpSummaryLayout;
    public RelativeLayout rsvpLayout;
    public RelativeLayout eventLayout;
    public RelativeLayout videoLayout;
    public RelativeLayout rewardLayout;
    public TextView postUserText;
    public RelativeLayout recognitionLayout;
    /**
     * Read from the extra_content_id argument. Bundle.getInt returns 0 for an absent key, so
     * fragments from the hidden and deep-link factories hold 0 here. loadContent and
     * loadContentById compare it only against -1, and the approve and reject taps send this value
     * rather than the loaded content's id.
     */
    public int contentId;
    public RelativeLayout eventAddressLayout;
    /**
     * Set only through newInstanceHidden. loadContentById sends it as the key for the
     * public-content request.
     */
    public String contentUuid;
    public RelativeLayout eventDateLayout;
    /**
     * Starts as the CONTENT_TYPE argument, and onCreate replaces it with the deep link's type when
     * one is present. Every detail request sends this value.
     */
    public int contentType;
    public RecyclerView attachmentRecycler;
    public Toolbar toolbar;
    /**
     * Created in initViews and used both to register the three receivers and, in
     * sendContentUpdate, to announce local changes to other screens.
     */
    public LocalBroadcastManager broadcastManager;
    public TextView mTvTitle;
    public MenuItem aboutMenuItem;
    public TextView dateText;
    public CollapsingToolbarLayout collapsingToolbar;
    public TextView captionText;
    public ProgressBar loader;
    public TextView commentsCountText;
    public View secondDivider;
    public TextView postedByText;
    public View firstDivider;
    public TextView nameText;
    public View bottomButtonsLayout;
    public TextView pointValueText;
    /**
     * Scoped to this fragment and created near the end of initViews. openContentLink reports link
     * clicks through it, so a link can only be tracked once initViews has run this far.
     */
    public ActivityTrackingViewModel trackingViewModel;
    public TextView priceText;
    public boolean shareInternally;
    public TextView eventDateText;
    public TextView eventAddressText;
    /**
     * The object most recently passed to bindInitialContent or bindContent. updateCommentSummary
     * takes the comment count and the like and comment settings from here rather than from its
     * argument, and the media, venue and RSVP handlers read it as well.
     */
    public Content mContent;
    public TextView attendeeText;
    public RecyclerView mediaRecycler;
    public TextView yesButton;
    public ImageView dotImage;
    public TextView noButton;
    public AppCompatButton acknowledgeButton;
    public TextView maybeButton;
    public TextView acknowledgeNoteText;
    public TextView guestCountText;
    public NestedScrollView mScrollView;
    public TextView likeSummaryText;
    public ImageView likeIcon;
    public ImageView shareIcon;
    public ImageView calendarIcon;
    public ProgressBar ackProgressBar;
    public ImageView playIcon;
    public ImageView smallImage;
    public View acknowledgeDivider;
    public ImageView videoIcon;
    public RecognizedUserView recognizedUserView;
    public ImageView rsvpIcon;
    /**
     * True only for fragments from newInstanceFromDeepLink. loadContent then requests by the
     * link's own id and params.
     */
    public boolean fromDeepLink;
    public TextView rsvpText;
    public DeepLinkData deepLinkData;
    public ImageView smallPlayIcon;
    /**
     * Screen width in pixels, taken in onCreate. updateCommentSummary compares the like summary's
     * width with 60 percent of it to choose between a row and a column layout.
     */
    public int mScreenWidth;
    public UserProfileImageView userProfileImage;
    public RelativeLayout acknowledgeLayout;
    public ContentImageView contentImage;
    /**
     * Built in setupBackCallback. goBack disables it so that the back press it dispatches is not
     * caught again by this fragment.
     */
    public OnBackPressedCallback backCallback;
    public WebView webView;
    public ImageView liveIcon;
    /**
     * The content every action works on. onCreate seeds it from the argument object, and each
     * detail observer replaces it before calling bindContent. updateReadMore reads this field
     * rather than its argument, so it must be set before binding.
     */
    public Content currentContent;
    public TextView joinLiveText;
    /**
     * The content object passed in the arguments, or null. Its source is checked for p-approval to
     * switch the screen into approval mode, and observeRefreshedContent reads its approval status.
     */
    public Content initialContent;
    public LinearLayout joinLiveLayout;
    /**
     * Both drawables are loaded once in initViews, and updateLikeIcon swaps between them according
     * to the liked flag.
     */
    public Drawable likeDrawable;
    public LinearLayout joinLiveContainer;
    public Drawable likedDrawable;
    public UserData currentUser;
    public RelativeLayout mediaLayout;
    public RelativeLayout commentLayout;
    public RelativeLayout internalShareLayout;
    public RelativeLayout approveRejectLayout;
    public RelativeLayout likeLayout;
    public TextView approveRejectMessage;
    /**
     * From PUBLIC_CONTENT_HIDE_EXTRA. When true, the bottom action row is hidden, loading goes
     * through loadContentById, and AttachmentAdapter receives the flag too.
     */
    public boolean hideExtra = false;
    /**
     * Set true only by markAcknowledged and showAcknowledgedState. Once set, a back press leaves
     * at once and the acknowledge button ignores taps.
     */
    public boolean acknowledged = false;
    /**
     * Set by updateAcknowledgement for content type 4 that requires acknowledgement. While true,
     * leaving the screen is guarded by handleAcknowledgeButton's dialogs.
     */
    public boolean acknowledgeRequired = false;
    /**
     * Starts true and is cleared by setupWebLayoutListener when the scroll view cannot scroll down
     * after layout. handleAcknowledgeButton uses it to pick between the two explanation dialogs.
     */
    public boolean readMoreAvailable = true;
    public boolean pendingAcknowledge = false;
    /**
     * Working value of the guest stepper. showGuestStepperDialog resets both fields from the item
     * each time it opens, and the plus and minus handlers keep the quantity between 0 and
     * guestLimit.
     */
    public int guestQuantity = 1;
    public int guestLimit = 1;
    /** The signed-in user's entry in the live stream's hosts, found when the stream is bound. */
    public int hostIndex;
    /**
     * Receives action_comment_edited. The count defaults to 0 when the extra is missing and is
     * written into mContent before the summary row is rebuilt. If mContent is still null, the
     * exception is printed and nothing changes.
     */
    public BroadcastReceiver commentEditedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int commentCount = intent.getIntExtra("extra_comment_count", 0);
                mContent.setCommentCount(commentCount);
                updateCommentSummary(mContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Receives action_comment_reply_update. The search runs on an io thread and stops at the first
     * comment whose id matches, replacing it and storing the new count. When no id matches, the
     * content is left untouched.
     */
    public BroadcastReceiver commentReplyUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        intent.getIntExtra("extra_content_id", -1);
                        int commentId = intent.getIntExtra("extra_main_comment_id", -1);
                        int commentCount = intent.getIntExtra("extra_comment_count", -1);
                        Comment comment = intent.getParcelableExtra("extra_main_comment");
                        // The list is read again on each pass, so it must not be replaced from
                        // another thread while this loop runs.
                        for (int i = 0; i < currentContent.getComments().size(); i++) {
                            if (currentContent.getComments().get(i).getId() == commentId) {
                                currentContent.getComments().set(i, comment);
                                currentContent.setCommentCount(commentCount);
                                currentContent.notifyChange();
                                refreshComment(currentContent);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            })
                    .subscribeOn(Schedulers.io())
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
                            // Exceptions inside the action are already caught and logged there, so
                            // this path only sees failures from outside that block.
                            logException(e);
                        }
                    });
        }
    };
    /**
     * Receives content_object_update_action, which is also the action sendContentUpdate sends, so
     * this fragment gets its own broadcasts back as well as those of other screens. Action 9
     * copies the like fields and action 17 the bookmark flag, and only when the broadcast item has
     * the same id as currentContent.
     */
    public BroadcastReceiver contentUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read before the Completable is built so that both the action and onComplete can
            // branch on the same value.
            final int contentAction = intent.getIntExtra("extra_content_action", -1);
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    try {
                        // For action 9 the liked flag, count, reaction and liked users are copied
                        // together so that the summary built in onComplete agrees with the icon.
                        if (contentAction == 9) {
                            if (currentContent != null) {
                                Content likedContent = intent.getParcelableExtra("extra_content_item");
                                if (likedContent != null && likedContent.getId() == currentContent.getId()) {
                                    currentContent.setLiked(likedContent.isLiked());
                                    currentContent.setLikeCount(likedContent.getLikeCount());
                                    currentContent.setUserReaction(likedContent.getUserReaction());
                                    currentContent.setLikedUsers(likedContent.getLikedUsers());
                                    currentContent.notifyChange();
                                }
                            }
                        } else if (contentAction == 17 && currentContent != null) {
                            Content bookmarkedContent = intent.getParcelableExtra("extra_content_item");
                            if (bookmarkedContent != null && bookmarkedContent.getId() == currentContent.getId()) {
                                currentContent.setBookmarked(bookmarkedContent.isBookmarked());
                            }
                        }
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onComplete() {
                            try {
                                if (contentAction == 9) {
                                    updateCommentSummary(currentContent);
                                    updateLikeIcon(currentContent);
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
    };
    /**
     * Shared between updateCommentSummary and the layout listener it installs, which reads them
     * after layout to decide whether the like and comment texts fit on one line.
     */
    public String likeSummaryString = "";
    public String commentCountString = "";

    /**
     * The factories differ in what they store. newInstance carries the content object plus its id
     * and type. newInstanceForId carries id and type only. newInstanceHidden carries the content,
     * its uuid and hideExtra but no id or type. The deep-link factory carries the link data and
     * the flag read in onCreate.
     */
    public static ContentDetailFragment newInstanceForId(int contentId, int contenType) {
        ContentDetailFragment fragment = new ContentDetailFragment();
        Bundle argumentData = new Bundle();
        argumentData.putInt("extra_content_id", contentId);
        argumentData.putInt("CONTENT_TYPE", contenType);
        fragment.setArguments(argumentData);
        return fragment;
    }

    public static ContentDetailFragment newInstance(Content content) {
        ContentDetailFragment fragment = new ContentDetailFragment();
        Bundle argumentData = new Bundle();
        argumentData.putInt("extra_content_id", content.getId());
        argumentData.putInt("CONTENT_TYPE", content.getContentType());
        argumentData.putParcelable("extra_content", content);
        fragment.setArguments(argumentData);
        return fragment;
    }

    public static ContentDetailFragment newInstanceHidden(Content content, boolean hideExtra) {
        ContentDetailFragment fragment = new ContentDetailFragment();
        Bundle argumentData = new Bundle();
        // hideExtra and the uuid are the only extras that reach loadContentById. No id or type is
        // stored, so those fields keep Bundle.getInt's default of 0.
        argumentData.putBoolean("PUBLIC_CONTENT_HIDE_EXTRA", hideExtra);
        argumentData.putParcelable("extra_content", content);
        argumentData.putString("extra_content_uuid", content.getUuid());
        fragment.setArguments(argumentData);
        return fragment;
    }

    public static ContentDetailFragment newInstanceFromDeepLink(DeepLinkData deepLinkData) throws Exception {
        ContentDetailFragment fragment = new ContentDetailFragment();
        Bundle argumentData = new Bundle();
        argumentData.putParcelable("extra_deep_link_data", deepLinkData);
        // onCreate reads the deep-link extras only when extra_deep_link_data is present, so both
        // extras are always stored together.
        argumentData.putBoolean("is_from_deep_link", true);
        fragment.setArguments(argumentData);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            mScreenWidth = displayMetrics.widthPixels;

            initialContent = getArguments().getParcelable("extra_content");
            contentId = getArguments().getInt("extra_content_id");
            contentType = getArguments().getInt("CONTENT_TYPE");
            hideExtra = getArguments().getBoolean("PUBLIC_CONTENT_HIDE_EXTRA");
            contentUuid = getArguments().getString("extra_content_uuid");
            // Seeding currentContent lets the menu, the acknowledgement check at the end of
            // initViews and the tag row work with the passed object before the network result
            // arrives.
            if (initialContent != null) {
                currentContent = initialContent;
            }
            // A deep link replaces the content type with its own. deepLinkData must be non-null
            // here, because its type is read at once.
            if (getArguments().containsKey("extra_deep_link_data")) {
                fromDeepLink = getArguments().getBoolean("is_from_deep_link");
                deepLinkData = getArguments().getParcelable("extra_deep_link_data");

                contentType = deepLinkData.getContentType();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupBackCallback needs getViewLifecycleOwner, which is only available once the view
        // exists, so registration happens here rather than in onCreate.
        setupBackCallback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering the same callback again on each resume places it on top of the dispatcher's
        // stack, which calls the most recently added enabled callback first.
        if (backCallback != null) {
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backCallback);
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.new_activity_content_detail;
    }

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return null;
    }

    @Override
    public void onSocketConnected() throws Exception {

    }

    @Override
    public void onSocketDisconnected() throws Exception {

    }

    @Override
    public void onPermissionRequired() {
        PermissionHelper.request(this);
    }

    /**
     * True once any content object exists. onLoadError then leaves the toolbar color alone, and
     * onRetry does not reload.
     */
    @Override
    public boolean shouldUseToast() {
        if (initialContent != null) {
            return true;
        }
        return currentContent != null;
    }

    @Override
    public void onTabReselected() {

    }

    @Override
    public void onShareDismissed() {

    }

    /**
     * Handles the RSVP result from observeAttendees. The status and counts are copied, the item is
     * marked as submitted, the event meta and RSVP buttons are redrawn, and action 16 is broadcast
     * to other screens.
     */
    public final void onAttendeeAdded(Attendee attachment) {
        try {
            currentContent.setRsvpStatus(attachment.getRsvpStatus());
            currentContent.setAttendeeCount(attachment.getAttendeeCount());
            currentContent.setGuestCount(attachment.getGuestCount());
            currentContent.setRsvpSubmitted(true);
            updateEventMeta(currentContent);
            bindRsvp(currentContent);
            sendContentUpdate(currentContent, 16);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Fed by the acknowledge result through observeLikes. It hides the acknowledge spinner, copies
     * the acknowledged flag, shows the thank-you state and broadcasts action 18.
     */
    public final void onLikeUpdated(Content content) {
        try {
            ackProgressBar.setVisibility(View.GONE);
            currentContent.setAcknowledged(content.isAcknowledged());
            showAcknowledgedState();
            currentContent.notifyChange();
            sendContentUpdate(currentContent, 18);
            // pendingAcknowledge is set only by the confirm dialog shown on back. Handling the
            // button again turns that confirmation into leaving the screen. A direct tap on the
            // acknowledge button clears the flag.
            if (pendingAcknowledge) {
                handleAcknowledgeButton();
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    /**
     * Fed by the bookmark result. The like-in-progress flag is cleared here as well, then the icon
     * is redrawn and action 17 is broadcast.
     */
    public final void onBookmarkUpdated(Content content) {
        try {
            currentContent.setBookmarked(content.isBookmarked());
            currentContent.setLikeInProgress(false);
            updateBookmark(currentContent);
            currentContent.notifyChange();
            sendContentUpdate(currentContent, 17);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Sends the whole content object with an action code, so that each receiver can pick the
     * fields it needs. Failures are logged and do not reach the caller.
     */
    private void sendContentUpdate(Content content, int contentAction) {
        try {
            Intent intent = new Intent("content_object_update_action");
            intent.putExtra("extra_content_item", content);
            intent.putExtra("extra_content_action", contentAction);
            broadcastManager.sendBroadcast(intent);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Internal sharing stores the link on the content before sharing it in chats. External sharing
     * sends the title, a space and the link.
     */
    private void shareContent(ExternalShare share) {
        try {
            if (shareInternally) {
                currentContent.setShareUrl(share.getShareUrl());
                ContentHelper.shareToFeed(getActivity(), currentContent);
            } else {
                ContentHelper.shareText(getActivity(), currentContent.getTitle() + " " + share.getShareUrl());
            }
        } catch (Exception e) {
            logException(e);
        }
    }

    private void handleLoadState(LoadingState state) {
        try {
            handleLoadStateCall(state);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Shows a confirmation toast and copies the server's flagged flag. onOptionsItemSelected reads
     * that flag to refuse a second report.
     */
    public final void onFlagged(Content content) {
        try {
            Toast.makeText(getActivity(), getContext().getResources().getString(AppStrings.success_flag_post), Toast.LENGTH_SHORT).show();
            currentContent.setFlagged(content.isFlagged());
        } catch (Exception e) {
            logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item goes straight to goBack, without the acknowledgement check that the
        // toolbar's navigation click and the back callback make.
        if (item.getItemId() == android.R.id.home) {
            goBack();
            return true;
        }
        // The about item opens the report dialog for this content, or only a toast when it is
        // already flagged. The dialog answers through onFlagReason.
        if (item.getItemId() == IdRes.menu_about) {

            if (currentContent != null) {
                if (currentContent.isFlagged()) {
                    Toast.makeText(getActivity(), getString(AppStrings.content_already_flagged), Toast.LENGTH_SHORT).show();
                } else {
                    FlagCommentDialog flagCommentDialogFragment = FlagCommentDialog.newInstance(ReportType.CONTENT);

                    flagCommentDialogFragment.setListener(this);
                    flagCommentDialogFragment.show(getActivity().getSupportFragmentManager(),
                            FlagCommentDialog.class.getName());
                }
            }
        }

        // The call falls through to super for the about item too, so its result is whatever the
        // base class returns.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (toolbar != null) {
            if (toolbar.getMenu() != null)
                toolbar.getMenu().clear();
            toolbar.inflateMenu(MenuRes.menu_content_details);
            if (toolbar.getMenu() != null) {
                aboutMenuItem = toolbar.getMenu().findItem(IdRes.menu_about);
                // The about item starts hidden. It is shown only when the author is not the
                // signed-in user and the content was not opened with the p-approval source; for
                // type 4 the content's flag setting must also be enabled. An exception, such as a
                // missing author, leaves it hidden.
                if (currentContent != null) {
                    aboutMenuItem.setVisible(false);
                    if (currentContent.getContentType() == 4) {
                        if (currentContent.getSettings() != null && currentContent.getSettings().isFlagEnabled()) {
                            try {
                                if (!Objects.equals(currentContent.getAuthor().getId(),
                                        NewPreferenceHelper.getUserData(getContext()).getId()))
                                    if (initialContent != null
                                            && initialContent.getSource() != null
                                            && initialContent.getSource().equalsIgnoreCase("p-approval")) {
                                        aboutMenuItem.setVisible(false);
                                    } else {
                                        aboutMenuItem.setVisible(true);
                                    }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            aboutMenuItem.setVisible(false);
                        }

                    } else {
                        try {
                            if (!Objects.equals(currentContent.getAuthor().getId(),
                                    NewPreferenceHelper.getUserData(getContext()).getId()))
                                if (initialContent != null
                                        && initialContent.getSource() != null
                                        && initialContent.getSource().equalsIgnoreCase("p-approval")) {
                                    aboutMenuItem.setVisible(false);
                                } else {
                                    aboutMenuItem.setVisible(true);
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else
                    aboutMenuItem.setVisible(false);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the saved language before initViews, which reads strings while binding. Any
        // failure is logged and the root view is still returned.
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            AppUtils.applyLocale(getContext(),
                    NewPreferenceHelper.getLanguage(getContext()));
            setHasOptionsMenu(true);
            initViews();
        } catch (Exception e) {
            logException(e);
        }
        return rootView;
    }

    /**
     * Must run after the root view is inflated, because every view is looked up from it. The order
     * below matters: the initial content is bound before the load call, which reads its origin
     * fields, and the observers are attached before that call as well.
     */
    private void initViews() throws Exception {
        currentUser = NewPreferenceHelper.getUserData(getActivity());
        liveIcon = this.rootView.findViewById(IdRes.liveIcon);
        liveIcon.setVisibility(View.GONE);
        // joinLiveLayout and joinLiveContainer are looked up by the same id, so they refer to one
        // view. updateEventSummary shows it only for live streams.
        joinLiveLayout = this.rootView.findViewById(IdRes.ll_join_live);
        joinLiveText = this.rootView.findViewById(IdRes.detailBtnJoinLive);
        joinLiveLayout.setVisibility(View.GONE);
        joinLiveContainer = this.rootView.findViewById(IdRes.ll_join_live);
        joinLiveContainer.setVisibility(View.GONE);
        secondDivider = this.rootView.findViewById(IdRes.divider2);
        firstDivider = this.rootView.findViewById(IdRes.divider1);
        postUserText = this.rootView.findViewById(IdRes.tvPostUser);
        calendarIcon = this.rootView.findViewById(IdRes.ivCalender);
        eventLayout = this.rootView.findViewById(IdRes.rlEvent);
        eventDateText = this.rootView.findViewById(IdRes.tvEventDate);
        eventAddressText = this.rootView.findViewById(IdRes.tvEventAddress);

        eventAddressLayout = this.rootView.findViewById(IdRes.rlEventAddress);
        eventDateLayout = this.rootView.findViewById(IdRes.rlEventDate);
        attendeeText = this.rootView.findViewById(IdRes.tvAttendee);
        rsvpIcon = this.rootView.findViewById(IdRes.tvRsvp);
        rsvpText = this.rootView.findViewById(IdRes.Rsvp);


        yesButton = this.rootView.findViewById(IdRes.tvYes);
        noButton = this.rootView.findViewById(IdRes.tvNo);

        maybeButton = this.rootView.findViewById(IdRes.tvMaybe);
        guestCountText = this.rootView.findViewById(IdRes.guestCount);
        rsvpSummaryLayout = this.rootView.findViewById(IdRes.rlRsvpSummary);
        rsvpLayout = this.rootView.findViewById(IdRes.rlRsvp);

        recognitionLayout = this.rootView.findViewById(IdRes.rlRecognitionView);
        likeCommentLayout = this.rootView.findViewById(IdRes.likeComment);
        loader = this.rootView.findViewById(IdRes.pbLoader);
        // Both fields hold the same view, so a tap on the like summary text opens the likes list
        // through onClick.
        likeUserSummary = this.rootView.findViewById(IdRes.tvLikeUserSummary);
        likeSummaryText = this.rootView.findViewById(IdRes.tvLikeUserSummary);


        userDetailsLayout = this.rootView.findViewById(IdRes.rlUserDetails);
        userNameLayout = this.rootView.findViewById(IdRes.rlUserNameParent);
        recognizedUserView = this.rootView.findViewById(IdRes.rvVerticalUserList);
        userProfileImage = this.rootView.findViewById(IdRes.ivImageUser);
        postedByText = this.rootView.findViewById(IdRes.tvPostedBy);
        nameText = this.rootView.findViewById(IdRes.tvName);
        pointValueText = this.rootView.findViewById(IdRes.tvPointValue);
        priceText = this.rootView.findViewById(IdRes.tvPrice);
        acknowledgeButton = this.rootView.findViewById(IdRes.btnAcknowledge);
        acknowledgeNoteText = this.rootView.findViewById(IdRes.tv_acknowledge_note);
        acknowledgeDivider = this.rootView.findViewById(IdRes.acknowledge_divider);
        ackProgressBar = this.rootView.findViewById(IdRes.ack_progressbar);
        // Tints the acknowledge spinner's animation with the navigation bar color, multiplied over
        // the drawable's own pixels.
        ackProgressBar.getIndeterminateDrawable().setColorFilter(
                NewPreferenceHelper.appContext.getResources().getColor(ThemeColors.blue_nav_bar_bg)
                , PorterDuff.Mode.MULTIPLY);
        mScrollView = this.rootView.findViewById(IdRes.mScrollView);
        acknowledgeLayout = this.rootView.findViewById(IdRes.ll_acknowledge);

        // Three receivers are handed to broadcastManager here, and onDestroyView passes the same three again.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(commentEditedReceiver, new IntentFilter("action_comment_edited"));
        broadcastManager.registerReceiver(commentReplyUpdateReceiver, new IntentFilter("action_comment_reply_update"));
        broadcastManager.registerReceiver(contentUpdateReceiver, new IntentFilter("content_object_update_action"));
        collapsingToolbar = this.rootView.findViewById(IdRes.toolbar_layout);
        toolbar = this.rootView.findViewById(IdRes.app_bar);
        setupToolbar();
        mTvTitle = this.rootView.findViewById(IdRes.tvTitle);
        dateText = this.rootView.findViewById(IdRes.tvDate);
        captionText = this.rootView.findViewById(IdRes.tvCaption);
        commentsCountText = this.rootView.findViewById(IdRes.tvCommentsCount);
        contentImage = this.rootView.findViewById(IdRes.ivImage);
        likeIcon = this.rootView.findViewById(IdRes.ivLike);
        shareIcon = this.rootView.findViewById(IdRes.ivShare);
        playIcon = this.rootView.findViewById(IdRes.ivPlay);
        smallPlayIcon = this.rootView.findViewById(IdRes.ivSmallPlay);
        smallImage = this.rootView.findViewById(IdRes.iv_smallImage);
        videoIcon = this.rootView.findViewById(IdRes.ivVideo);
        mediaLayout = this.rootView.findViewById(IdRes.rlMedia);
        commentLayout = this.rootView.findViewById(IdRes.rlComment);
        internalShareLayout = this.rootView.findViewById(IdRes.rlInternalShare);
        likeLayout = this.rootView.findViewById(IdRes.rlLike);
        // Hidden until updateLikeIcon applies the content's like visibility.
        likeLayout.setVisibility(View.GONE);

        approveRejectLayout = this.rootView.findViewById(IdRes.rl_approve_reject);
        approveRejectMessage = this.rootView.findViewById(IdRes.tv_approve_rej_message);
        buttonLayout = this.rootView.findViewById(IdRes.button_lay);
        approveButton = this.rootView.findViewById(IdRes.btn_approve);
        rejectButton = this.rootView.findViewById(IdRes.btn_reject);
        // Each clickable view sends its taps to onClick through a ClickListenerWrapper around this
        // fragment, where they are told apart by comparing view references.
        approveButton.setOnClickListener(new ClickListenerWrapper(this));
        rejectButton.setOnClickListener(new ClickListenerWrapper(this));


        // The approval banner stays hidden unless updateApprovalBanner finds the p-approval
        // source.
        approveRejectLayout.setVisibility(View.GONE);

        bottomButtonsLayout = this.rootView.findViewById(IdRes.rlBottomButtons);
        bookmarkLayout = this.rootView.findViewById(IdRes.rlBookmark);
        bookmarkIcon = this.rootView.findViewById(IdRes.ivBookmark);

        // With hideExtra the like, comment, share and bookmark row is removed entirely.
        if (hideExtra) {
            bottomButtonsLayout.setVisibility(View.GONE);
        } else {
            bottomButtonsLayout.setVisibility(View.VISIBLE);
        }


        videoLayout = this.rootView.findViewById(IdRes.rlVideo);
        rewardLayout = this.rootView.findViewById(IdRes.rlReward);
        attachmentRecycler = this.rootView.findViewById(IdRes.rvAttachment);
        attachmentRecycler.setNestedScrollingEnabled(false);
        webView = this.rootView.findViewById(IdRes.webview);
        readMoreText = this.rootView.findViewById(IdRes.tv_readmore);
        openLinkLayout = this.rootView.findViewById(IdRes.openLinkReadMore);
        mediaRecycler = this.rootView.findViewById(IdRes.rv_mediaView);
        dotImage = this.rootView.findViewById(IdRes.ivDot);
        dotImage.setVisibility(View.GONE);

        openLinkLayout.setOnClickListener(new ClickListenerWrapper(this));

        webView.getSettings().setStandardFontFamily("Noto Sans");

        // Sets the default size from the fixed-font default. The later call that sets 16 replaces
        // it, so 16 is the size the page uses.
        webView.getSettings().setDefaultFontSize(webView.getSettings().getDefaultFixedFontSize());
        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport is off and single-column layout is on, so the body is laid out to the
        // view's width inside the scroll view.
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Moves are consumed so the web view does not scroll on its own inside the scroll view
        webView.setOnTouchListener((v, event) ->
                event.getAction() == MotionEvent.ACTION_MOVE
        );

        webView.setDrawingCacheEnabled(false);


        // These resources are fetched once here, so that updateLikeIcon only has to swap two
        // existing drawables.
        likedDrawable = getResources().getDrawable(DrawableRes.ic_liked);
        likeDrawable = getResources().getDrawable(DrawableRes.ic_like);
        joinLiveLayout.setOnClickListener(new ClickListenerWrapper(this));
        likeLayout.setOnClickListener(new ClickListenerWrapper(this));
        eventAddressText.setOnClickListener(new ClickListenerWrapper(this));
        internalShareLayout.setOnClickListener(new ClickListenerWrapper(this));
        likeUserSummary.setOnClickListener(new ClickListenerWrapper(this));
        commentsCountText.setOnClickListener(new ClickListenerWrapper(this));
        commentLayout.setOnClickListener(new ClickListenerWrapper(this));
        bookmarkLayout.setOnClickListener(new ClickListenerWrapper(this));
        videoLayout.setOnClickListener(new ClickListenerWrapper(this));
        smallImage.setOnClickListener(new ClickListenerWrapper(this));
        contentImage.setOnClickListener(new ClickListenerWrapper(this));
        attendeeText.setOnClickListener(new ClickListenerWrapper(this));
        calendarIcon.setOnClickListener(new ClickListenerWrapper(this));
        noButton.setOnClickListener(new ClickListenerWrapper(this));
        yesButton.setOnClickListener(new ClickListenerWrapper(this));
        maybeButton.setOnClickListener(new ClickListenerWrapper(this));
        guestCountText.setOnClickListener(new ClickListenerWrapper(this));
        rewardLayout.setOnClickListener(new ClickListenerWrapper(this));
        acknowledgeButton.setOnClickListener(new ClickListenerWrapper(this));

        // Paints the passed object at once, so the screen is not empty while the full detail
        // request runs.
        if (initialContent != null) {
            bindInitialContent(initialContent);
        }


        webView.getSettings().setDefaultFontSize(16);

        // The method names do not match the streams they observe. observeLikeUpdates follows
        // getContentDetail, observeContentChanges follows getLikeResult, observeLikes follows
        // getAcknowledgeResult and observeEvents follows getBookmarkResult. The handler each one
        // calls shows what happens.
        observeLoading();
        observeLikeUpdates();
        observeContentDetails();
        observeContentChanges();
        observeFlagResult();
        observeErrorState();
        observeShares();
        observeEvents();
        observeLikes();
        observeAttendees();
        observeRefreshedContentState();


        // hideExtra fragments load public content by uuid. All others load by id, or by the deep
        // link.
        if (hideExtra) {
            loadContentById();
        } else {
            loadContent();
        }
        // Content that needs acknowledgement hides the dashboard's bottom navigation, because true
        // hides it in setBottomNavVisible, and sets up the acknowledgement row straight away from
        // the object passed in.
        if (currentContent != null && currentContent.isAcknowledgeRequired()) {
            setBottomNavVisible(true);
            updateAcknowledgement(currentContent);
        }


        trackingViewModel = new ViewModelProvider(this).get(ActivityTrackingViewModel.class);

        // This first client only waits for the blank page. Its onPageFinished loads the body
        // through loadWebContent, which installs a different client, so these link handlers apply
        // only until then.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // Only an about:blank finish triggers the body load. Other finishes do nothing
                    // here.
                    if (url.equalsIgnoreCase("about:blank"))
                        loadWebContent(currentContent.getBody());
                } catch (Exception e) {
                    logException(e);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }

            // Every certificate error cancels the load. Known error codes get a specific message,
            // and any other code keeps the generic text.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = getString(AppStrings.certificate_not_trusted);
                        break;
                    case SslError.SSL_EXPIRED:
                        message = getString(AppStrings.certificate_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = getString(AppStrings.certificate_hostname_mismatch);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = getString(AppStrings.certificate_not_valid);
                        break;
                }
                handler.cancel();
                try {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    logException(e);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE
                            || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {

                        if (!TextUtils.isEmpty(url)) {
                            openContentLink(url);
                        }
                        return true;
                    } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                            || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {

                        openFileLink(url);
                        return true;
                    } else {
                        openMailOrTel(url);
                        return true;
                    }
                } catch (final Exception e) {
                    logException(e);
                }

                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    WebView.HitTestResult result = view.getHitTestResult();
                    if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE
                            || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                        if (request != null && request.getUrl() != null) {
                            openContentLink(request.getUrl().toString());
                        }
                        return true;
                    } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                            || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                        openFileLink(request.getUrl().toString());

                        return true;
                    } else {
                        openMailOrTel(request.getUrl().toString());
                        return true;
                    }
                } catch (final Exception e) {
                    logException(e);
                }

                return false;
            }
        });
        // currentContent may still be null here when no content was passed in, and
        // bindPostUserTags then hides the tag row.
        bindPostUserTags(this.currentContent);
        Utilities.enableWebViewDebugging(webView);

    }

    /**
     * Approval detail results go through observeRefreshedContent, which also refreshes the
     * approval lists.
     */
    public final void observeRefreshedContentState() throws Exception {
        viewModel.getApprovalContentDetail().observe(getViewLifecycleOwner(), refreshedContent -> {
            observeRefreshedContent(refreshedContent);
        });
    }

    /**
     * Handles the normal content detail stream. It clears the empty state and loader, replaces
     * currentContent, rebuilds the menu and rebinds.
     */
    public final void observeRefreshedContentById(Content item) {
        try {
            hideEmptyState();
            hideLoader();
            currentContent = item;
            getActivity().invalidateOptionsMenu();
            bindContent(item);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Same as observeRefreshedContentById, plus the approval list refresh. initialContent must be
     * non-null here; otherwise the exception is logged after binding has already run.
     */
    public final void observeRefreshedContent(Content item) {
        try {
            hideEmptyState();
            hideLoader();
            currentContent = item;
            getActivity().invalidateOptionsMenu();
            bindContent(item);
            loadCurrentUserTag(initialContent.getApprovalStatus());
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Statuses 1 and 2 both post a refresh to the shared approved and pending list view models,
     * skipping any that is null. A null or other status does nothing. postValue is used, so it can
     * be called from any thread.
     */
    public final void loadCurrentUserTag(Integer status) {
        if (status != null) {
            if (status.intValue() == 1) {
                ApprovedApprovalViewModel approvedViewModel = ApprovedApprovalFragment.sharedViewModel;
                if (approvedViewModel != null) {
                    approvedViewModel.getRefreshEvent().postValue(Boolean.TRUE);
                }
                PendingApprovalViewModel pendingViewModel = PendingApprovalFragment.sharedViewModel;
                if (pendingViewModel != null) {
                    pendingViewModel.getRefreshEvent().postValue(Boolean.TRUE);
                }
            } else if (status.intValue() == 2) {
                ApprovedApprovalViewModel approvedViewModel = ApprovedApprovalFragment.sharedViewModel;
                if (approvedViewModel != null) {
                    approvedViewModel.getRefreshEvent().postValue(Boolean.TRUE);
                }
                PendingApprovalViewModel pendingViewModel = PendingApprovalFragment.sharedViewModel;
                if (pendingViewModel != null) {
                    pendingViewModel.getRefreshEvent().postValue(Boolean.TRUE);
                }
            }
        }
    }

    /**
     * A lighter bind for the passed object: it omits the bookmark, acknowledgement, RSVP, tags and
     * approval banner that bindContent adds, since those wait for the detail response. mContent is
     * set first because the comment summary reads it.
     */
    public final void bindInitialContent(Content content) throws Exception {
        this.mContent = content;
        bindMediaView(content);
        updateRewardVisibility(content);
        bindTitle(content);
        updateCaption(content);
        updatePriceText(content);
        updateEventDetails(content);
        bindUserCard(content);
        updateReadMore(content);
        refreshComment(content);
        updateCommentSummary(content);
        updateLikeIcon(content);
        updateCommentVisibility(content);
        updateShareVisibility(content);
        bindAttachments(content);
        updateEventSummary(content);
        updateMediaListVisibility(content);
    }

    /**
     * Statuses 0, 1 and 2 highlight the no, yes and maybe buttons and reset the other two; any
     * other value leaves the styles as they were. The guest line shows only when guests are
     * allowed and the status is above 0, for example two guests giving the plural text for 2.
     */
    private void bindRsvp(Content content) throws Exception {
        int selection = content.getRsvpStatus();
        switch (selection) {
            case 0:
                getColorStateAndText(noButton);
                setDefaultStyle(yesButton);
                setDefaultStyle(maybeButton);
                break;
            case 1:
                setYesStyle(yesButton);
                setDefaultStyle(noButton);
                setDefaultStyle(maybeButton);
                break;
            case 2:
                setMaybeStyle(maybeButton);
                setDefaultStyle(noButton);
                setDefaultStyle(yesButton);
                break;
        }

        if (content.isGuestAllowed() && selection > 0) {
            if (content.getGuestCount() > 0) {
                guestCountText.setText(getContext().getResources().getQuantityString(PluralsRes.plurals_with_guest,
                        content.getGuestCount(),
                        content.getGuestCount()));
            } else {
                guestCountText.setText(getContext().getResources().getString(AppStrings.add_guest));
            }
            guestCountText.setVisibility(View.VISIBLE);
        } else {
            guestCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Resets any of the three buttons to the outlined look, clearing the tint first so the border
     * drawable shows untinted.
     */
    private void setDefaultStyle(TextView yesButton) throws Exception {
        yesButton.setBackgroundTintList(null);
        yesButton.setBackground(getContext().getResources().getDrawable(DrawableRes.ic_curved_border));
        yesButton.setTextColor(getContext().getResources().getColor(ColorRes.event_btn));
    }

    public final void setYesStyle(TextView yesButton) throws Exception {
        yesButton.setBackgroundTintList(getContext().getResources().getColorStateList(ColorRes.event_yes));
        yesButton.setTextColor(getContext().getResources().getColor(ColorRes.white));
    }

    private void setMaybeStyle(TextView yesButton) throws Exception {
        yesButton.setBackgroundTintList(getContext().getResources().getColorStateList(ColorRes.event_maybe));
        yesButton.setTextColor(getContext().getResources().getColor(ColorRes.white));
    }

    /**
     * The full bind used for every detail result. mContent is set before the helpers run, because
     * updateCommentSummary reads the count and settings from it; updateReadMore reads
     * currentContent, so callers set that first. Tags are bound from currentContent, not from the
     * argument.
     */
    public final void bindContent(Content content) throws Exception {
        this.mContent = content;
        bindMediaView(content);
        updateRewardVisibility(content);
        bindTitle(content);
        updateCaption(content);
        updatePriceText(content);
        updateEventDetails(content);
        bindUserCard(content);
        updateReadMore(content);
        refreshComment(content);
        updateCommentSummary(content);
        updateLikeIcon(content);
        updateCommentVisibility(content);
        updateShareVisibility(content);
        bindAttachments(content);
        updateEventSummary(content);
        updateBookmark(content);
        updateAcknowledgementState(content);
        updateMediaListVisibility(content);
        bindRsvp(content);
        bindPostUserTags(currentContent);
        updateApprovalBanner();
    }

    /**
     * Builds the banner text from string resources with styled spans. Content needing approval
     * shows the approve and reject buttons and the submitter; rejected and approved content hide
     * the buttons and name both author and reviewer. The banner itself becomes visible only for
     * the p-approval source, at the end of this method.
     */
    public final void updateApprovalBanner() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (currentContent.getApprovalStatus() == DeepLinkType.ApprovalStatus.NEEDSAPPROVAL.getValue()) {

            buttonLayout.setVisibility(View.VISIBLE);
            approveRejectMessage.setVisibility(View.VISIBLE);
            approveRejectLayout.setBackgroundColor(getResources().getColor(ColorRes.white));
            if (currentContent.getAuthor() != null) {
                SpannableString spannableString = new SpannableString(getResources().getString(AppStrings.review_this));
                spannableString.setSpan(createLabelSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0,
                        spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.append(spannableString);

                SpannableString spannableString2 = new SpannableString(getResources().getString(AppStrings.title_content).toLowerCase() + " ");
                spannableString2.setSpan(createLabelSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0,
                        spannableString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.append(spannableString2);

                SpannableString spannableString3 = new SpannableString(getResources().getString(AppStrings.submitted_by));
                spannableString3.setSpan(createLabelSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0,
                        spannableString3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.append(spannableString3);
                SpannableString spannableString1;
                // When the viewer is the author, the you string replaces the first name.
                if (currentContent.getAuthor().getId() == NewPreferenceHelper.getUserId(getActivity())) {
                    spannableString1 = new SpannableString(" " + getContext().getResources().getString(AppStrings.you));
                } else {
                    spannableString1 = new SpannableString(" " + currentContent.getAuthor().getFirstName());
                }

                spannableString1.setSpan(createUserNameSpan(ContextCompat.getColor(getContext(), ThemeColors.usernamecolor), getActivity()), 0,
                        spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.append(spannableString1);

                SpannableString spannableString4 = new SpannableString(getResources().getString(AppStrings.approve_publish));
                spannableString4.setSpan(createLabelSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0,
                        spannableString4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.append(spannableString4);

                approveRejectMessage.setText(builder);
            }

        } else {
            // For rejected or approved content, the message is set only when both an author and a
            // reviewer are present; otherwise the text view keeps whatever it held before.
            if (currentContent.getApprovalStatus() == DeepLinkType.ApprovalStatus.REJECTED.getValue()) {
                buttonLayout.setVisibility(View.GONE);
                approveRejectMessage.setVisibility(View.VISIBLE);
                approveRejectLayout.setBackgroundColor(getResources().getColor(ColorRes.form_reject));
                if (currentContent.getAuthor() != null) {
                    if (currentContent.getReviewer() != null) {
                        SpannableString spannableStringDummy;
                        if (currentContent.getAuthor().getId() == NewPreferenceHelper.getUserId(getActivity())) {
                            spannableStringDummy = new SpannableString(getContext().getResources().getString(AppStrings.your));
                        } else {
                            spannableStringDummy = new SpannableString(currentContent.getAuthor().getFirstName() + getContext().getResources().getString(AppStrings.s));
                        }

                        spannableStringDummy.setSpan(createUserNameSpan(ContextCompat.getColor(getContext(), ThemeColors.usernamecolor), getActivity()), 0,
                                spannableStringDummy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spannableStringDummy);

                        SpannableString spannableString;
                        spannableString = new SpannableString(getResources().getString(AppStrings.content_has_been_rejected_by));
                        spannableString.setSpan(createLabelSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0,
                                spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        builder.append(spannableString);

                        SpannableString spannableString1;
                        if (currentContent.getReviewer().getId() == NewPreferenceHelper.getUserId(getActivity())) {
                            spannableString1 = new SpannableString(getContext().getResources().getString(AppStrings.you));
                        } else {
                            // Reviewer names are title-cased and joined with a space. The viewer
                            // sees the you string instead.
                            String firstName = Utilities.toTitleCase(currentContent.getReviewer().getFirstName());
                            String lastName = Utilities.toTitleCase(currentContent.getReviewer().getLastName());
                            spannableString1 = new SpannableString(firstName + " " + lastName);
                        }

                        spannableString1.setSpan(createUserNameSpan(ContextCompat.getColor(getContext(), ThemeColors.usernamecolor), getActivity()), 0,
                                spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        builder.append(spannableString1);

                        approveRejectMessage.setText(builder);
                    }

                }
            } else {
                buttonLayout.setVisibility(View.GONE);
                approveRejectMessage.setVisibility(View.VISIBLE);
                approveRejectLayout.setBackgroundColor(getResources().getColor(ColorRes.form_approve));
                if (currentContent.getAuthor() != null) {
                    if (currentContent.getReviewer() != null) {
                        SpannableString spannableStringDummy;

                        if (currentContent.getAuthor().getId() == NewPreferenceHelper.getUserId(getActivity())) {
                            spannableStringDummy = new SpannableString(getContext().getResources().getString(AppStrings.your));
                        } else {
                            spannableStringDummy = new SpannableString(currentContent.getAuthor().getFirstName() + getContext().getResources().getString(AppStrings.s));
                        }

                        spannableStringDummy.setSpan(createUserNameSpan(ContextCompat.getColor(getContext(), ThemeColors.usernamecolor), getActivity()), 0,
                                spannableStringDummy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(spannableStringDummy);

                        SpannableString spannableString;
                        spannableString = new SpannableString(getResources().getString(AppStrings.content_has_been_approved_by));
                        spannableString.setSpan(createLabelSpan(ContextCompat.getColor(getContext(), ColorRes.calendar_day), getActivity()), 0,
                                spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        builder.append(spannableString);

                        SpannableString spannableString1;
                        if (currentContent.getReviewer().getId() == NewPreferenceHelper.getUserId(getActivity())) {
                            spannableString1 = new SpannableString(getContext().getResources().getString(AppStrings.you));
                        } else {
                            String firstName = Utilities.toTitleCase(currentContent.getReviewer().getFirstName());
                            String lastName = Utilities.toTitleCase(currentContent.getReviewer().getLastName());
                            spannableString1 = new SpannableString(firstName + " " + lastName);
                        }

                        spannableString1.setSpan(createUserNameSpan(ContextCompat.getColor(getContext(), ThemeColors.usernamecolor), getActivity()), 0,
                                spannableString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        builder.append(spannableString1);

                        approveRejectMessage.setText(builder);
                    }

                }
            }

        }

        // Shows the banner and the divider above it only for p-approval content. For other sources
        // the banner stays hidden, as initViews left it.
        if (initialContent != null && initialContent.getSource() != null && initialContent.getSource().equalsIgnoreCase("p-approval")) {
            acknowledgeDivider.setVisibility(View.VISIBLE);
            approveRejectLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A span used only for styling: the given color, a light gray second color and the bold
     * typeface, with a click handler that does nothing.
     */
    public final ClickableTextSpan createUserNameSpan(int greenColor, Activity mActivity) {
        return new ClickableTextSpan(greenColor, Color.LTGRAY, false,
                FontCache.getInstance().getBoldTypeface(mActivity)) {
            @Override
            public void onClick(View widget) {

            }
        };
    }

    /**
     * Like createUserNameSpan but with the regular typeface. It styles the fixed label parts of
     * the approval banner.
     */
    public final ClickableTextSpan createLabelSpan(int greenColor, Activity mActivity) {
        return new ClickableTextSpan(greenColor, Color.LTGRAY, false,
                FontCache.getInstance().getRegularTypeface(mActivity)) {
            @Override
            public void onClick(View widget) {

            }
        };
    }

    /**
     * buildTagText fills the content's tag text, which is read on the next lines, so the order
     * matters. LinkMovementMethod lets the clickable spans in that text receive taps. Null content
     * or no tags hides the row.
     */
    public final void bindPostUserTags(Content content) throws Exception {
        if (content != null && content.getTags().size() > 0) {
            this.postUserText.setVisibility(View.VISIBLE);
            content.buildTagText(getActivity(), content.getTags(), content.getTags().size());
            this.postUserText.setShadowLayer(postUserText.getTextSize(), 0, 0, 0);
            this.postUserText.setText(content.getTagText());
            this.postUserText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            this.postUserText.setVisibility(View.GONE);
        }
    }

    /**
     * Kept as a separate step of bindContent and passes straight through to updateAcknowledgement.
     */
    private void updateAcknowledgementState(Content content) {
        updateAcknowledgement(content);
    }


    /**
     * Shows attachments in a two-column grid. With no attachments the recycler's visibility is not
     * changed here.
     */
    private void bindAttachments(Content content) throws Exception {
        if (content.getAttachments() != null && !content.getAttachments().isEmpty()) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            attachmentRecycler.setVisibility(View.VISIBLE);
            attachmentRecycler.setLayoutManager(gridLayoutManager);
            attachmentRecycler.setAdapter(new AttachmentAdapter(getActivity(),
                    content.getAttachments(), content.isAttachmentDownloadable(), hideExtra));
        }
    }

    /**
     * Content type 3 hides the bookmark row and icon. Every other type shows the filled or empty
     * icon according to the bookmarked flag.
     */
    private void updateBookmark(Content content) {
        if (content.getContentType() != 3) {
            bookmarkLayout.setVisibility(View.VISIBLE);
            if (content.isBookmarked()) {
                bookmarkIcon.setImageResource(DrawableRes.ic_bookmarked);
            } else {
                bookmarkIcon.setImageResource(DrawableRes.ic_bookmark);
            }
        } else {
            bookmarkLayout.setVisibility(View.GONE);
            bookmarkIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Public content results, requested by loadContentById, are bound through applyContent.
     */
    public final void observeContentDetails() throws Exception {
        viewModel.getPublicContentDetail().observe(getViewLifecycleOwner(), myVideo -> {
            applyContent(myVideo);
        });
    }

    /**
     * Same steps as observeRefreshedContentById. currentContent is assigned before bindContent for
     * the same reason.
     */
    public final void applyContent(Content content) {
        try {
            hideEmptyState();
            hideLoader();
            this.currentContent = content;
            getActivity().invalidateOptionsMenu();
            bindContent(content);
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * For type 2 it writes the event date text; updateEventSummary runs later in bindContent and
     * writes the same view again, so its text is what remains. A pattern like hh:mm aaa, EEE, d
     * MMM, yyyy split on commas gives the time, the weekday, the day with month and the year, so
     * index 2 here is the day and month.
     */
    private void updateEventDetails(Content content) throws NullPointerException {
        dateText.setVisibility(content.getDateVisibility());
        eventDateLayout.setVisibility(View.VISIBLE);
        if (content.getContentType() == 2) {
            eventLayout.setVisibility(View.VISIBLE);
            dateText.setVisibility(content.getDateVisibility());
            String startDate = DateUtils
                    .getDate(content.getStartDate());
            String endDate = null;
            if (!TextUtils.isEmpty(content.getEndDate()))
                endDate = DateUtils
                        .getDate(content.getEndDate());
            // When the two calendar dates differ, both full timestamps are shown as a from and to
            // pair.
            if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate) && !startDate.equalsIgnoreCase(endDate)) {
                String dateWithTime = DateUtils
                        .formatDate(content.getStartDate(),
                                "hh:mm aaa, EEE, d MMM, yyyy");

                String endDateWithTime = DateUtils
                        .formatDate(content.getEndDate(),
                                "hh:mm aaa, EEE, d MMM, yyyy");

                eventDateText.setText(getContext().getString(AppStrings.only_form) + dateWithTime + "\n" + getContext().getString(AppStrings.only_to) + endDateWithTime);
            } else {
                String dateWithTime = DateUtils
                        .formatDate(content.getStartDate(),
                                "hh:mm aaa, EEE, d MMM, yyyy");
                String[] eventStartDateWithTime = dateWithTime.split(",");
                String eventStartDate;
                if (eventStartDateWithTime.length > 2) {
                    eventStartDate = eventStartDateWithTime[2];
                } else {
                    eventStartDate = "";
                }

                if (!TextUtils.isEmpty(content.getEndDate())) {
                    String endDateWithTime = DateUtils
                            .formatDate(content.getEndDate(),
                                    "hh:mm aaa, EEE, d MMM, yyyy");
                    String[] eventEndDateWithTime = endDateWithTime.split(",");
                    String eventEndDate;
                    if (eventEndDateWithTime.length > 2) {
                        eventEndDate = eventEndDateWithTime[2];
                    } else {
                        eventEndDate = "";
                    }
                    if (!eventStartDate.equalsIgnoreCase("") && !eventEndDate.equalsIgnoreCase("")) {
                        // When the day and month parts match, the start shows only its time, so
                        // the start date is not repeated next to the end timestamp.
                        if (eventStartDate.equalsIgnoreCase(eventEndDate)) {
                            eventDateText.setText(getContext().getString(AppStrings.only_form) + eventStartDateWithTime[0] + "\n" + getContext().getString(AppStrings.only_to) + endDateWithTime);
                        } else {
                            eventDateText.setText(getContext().getString(AppStrings.only_form) + dateWithTime + "\n" + getContext().getString(AppStrings.only_to) + endDateWithTime);
                        }
                    } else {
                        eventDateText.setText(getContext().getString(AppStrings.only_form) + dateWithTime + "\n" + getContext().getString(AppStrings.only_to) + endDateWithTime);
                    }

                } else {
                    // Without an end date only the start timestamp is shown.
                    eventDateText.setText(dateWithTime);
                }
            }
            // Failures in the RSVP meta are printed and do not stop the venue from being set.
            try {
                updateEventMeta(content);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(content.getVenue())) {
                eventAddressLayout
                        .setVisibility(View.VISIBLE);
                AppUtils.setLinkText(eventAddressText, content.getVenue());
            } else {
                eventAddressLayout.setVisibility(View.GONE);
            }

        } else {
            // Types other than 2 show the posted date and hide the event block.
            dateText.setText(content.getPostedDate());
            eventLayout.setVisibility(View.GONE);
        }
    }

    private void bindTitle(Content content) throws NullPointerException {
        mTvTitle.setVisibility(content.getTitleVisibility());
        mTvTitle.setText(content.getTitle());
    }

    private void updateCaption(Content content) throws NullPointerException {
        captionText.setVisibility(content.getCaptionVisibility());
        captionText.setText(content.getCaption());
        Log.d("ContentCaption", "mTvCaption.getText():" + captionText.getText());
    }

    /**
     * Whole prices print without decimals and others with two, for example 5.0 giving $5 and 5.5
     * giving $5.50. The pattern has no leading digit, so 0.5 gives $.50. A price of zero or less
     * leaves the view's visibility as it was.
     */
    public final void updatePriceText(Content content) throws NullPointerException {
        if (content.getPrice() > 0) {
            if (content.getPrice() == (long) content.getPrice())
                priceText.setText("$" + String.format("%d", (long) content.getPrice()));
            else {
                DecimalFormat df = new DecimalFormat("#.00");
                priceText.setText("$" + df.format(content.getPrice()));
            }
            priceText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The author card is shown unless the author is missing, the post is anonymous or the
     * signed-in user's first name is Demo. When shown, the separate date text is hidden, because
     * the posted date appears under the name.
     */
    private void bindUserCard(Content content) throws Exception {
        boolean isUserDemo = false;
        try {
            if (currentUser != null && currentUser.getFirstName().equalsIgnoreCase("Demo"))
                isUserDemo = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (content.getAuthor() != null && !content.isAnonymous() && !isUserDemo) {
            userDetailsLayout.setVisibility(View.VISIBLE);
            userNameLayout.setVisibility(View.VISIBLE);
            userProfileImage.setVisibility(View.VISIBLE);
            if (content.getContentType() == 7) {
                commentsCountText.setText(content.getPostedDate());
            } else {
                commentsCountText.setText(content.getPostedDate());
            }
            nameText.setText(Utilities.getNameWithLastInitials(content.getAuthor().getFirstName(),
                    content.getAuthor().getLastName()));
            postedByText.setText(content.getPostedDate());
            dateText.setVisibility(View.GONE);
            userProfileImage.setImage(Utilities.getName(content.getAuthor().getFirstName(), content.getAuthor().getLastName()),
                    content.getAuthor().getProfileImage());
            // The card opens the author's profile only while it is shown; the other branch removes
            // the listener.
            userDetailsLayout.setOnClickListener(new ClickListenerWrapper(this));
        } else {
            userProfileImage.setVisibility(View.GONE);
            userNameLayout.setVisibility(View.GONE);
            userDetailsLayout.setOnClickListener(null);
        }
    }

    /**
     * The recycler is shown and filled only when there is at least one media item.
     */
    public final void updateMediaListVisibility(Content content) throws Exception {
        if (content.getMediaList() != null && !content.getMediaList().isEmpty()) {
            mediaRecycler.setVisibility(View.VISIBLE);
            setupMediaRecycler(content);
        } else
            mediaRecycler.setVisibility(View.GONE);

    }

    public final void setupMediaRecycler(Content content) {
        FlexboxLayoutManager flexboxlayoutManager = new FlexboxLayoutManager(getActivity());
        flexboxlayoutManager.setJustifyContent(JustifyContent.CENTER);
        flexboxlayoutManager = new FlexboxLayoutManager(getContext(), FlexDirection.ROW);
        mediaRecycler.setLayoutManager(flexboxlayoutManager);

        // The adapter is attached 100 ms later through a Handler on the current thread's looper,
        // after the layout manager has been set.
        new Handler().postDelayed(() -> setMediaAdapter(content), 100L);
    }

    /**
     * The adapter reports taps back to this fragment through onMediaClick and onMediaPageChanged.
     */
    public final void setMediaAdapter(Content content) {
        mediaRecycler.setAdapter(new MediaAdapter(content.getMediaList(), getContext(), this, "isDetail", 0, 0));
    }

    /**
     * The share row appears when either kind of sharing is allowed; onShareClick then chooses
     * between them.
     */
    public final void updateShareVisibility(Content content) throws Exception {
        if (content.isExternalShareEnabled()
                || ContentHelper.isInternalShareEnabled(getContext())) {
            internalShareLayout.setVisibility(View.VISIBLE);
            shareIcon.setImageDrawable(getResources().getDrawable(DrawableRes.new_ic_share));
        } else {
            internalShareLayout.setVisibility(View.GONE);
        }
        // Each visibility helper ends by recomputing the divider, so it reflects whichever of the
        // three rows was changed last.
        updateDividerVisibility();
    }

    public final void updateCommentVisibility(Content content) throws Exception {
        commentLayout.setVisibility(content.getCommentVisibility());
        updateDividerVisibility();
    }


    public final void updateLikeIcon(Content content) throws Exception {
        likeLayout.setVisibility(content.getLikeVisibility());
        if (content.isLiked()) {
            likeIcon.setImageDrawable(likedDrawable);
        } else {
            likeIcon.setImageDrawable(likeDrawable);
        }
        updateDividerVisibility();
    }

    /**
     * Does the final event bind for type 2: date text, RSVP meta, the maybe button, the RSVP
     * buttons, the venue link and the live-stream row. The join-live row's tag, live, go_live or
     * watch_recording, decides what onClick opens.
     */
    private void updateEventSummary(Content content) throws Exception {
        if (content.getContentType() == 2) {
            eventLayout.setVisibility(View.VISIBLE);
            dateText.setVisibility(content.getDateVisibility());
            dateText.setText(content.getPostedDate());
            String startDate = DateUtils
                    .getDate(content.getStartDate());
            String endDate = null;
            if (!TextUtils.isEmpty(content.getEndDate()))
                endDate = DateUtils
                        .getDate(content.getEndDate());
            if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate) && !startDate.equalsIgnoreCase(endDate)) {
                String dateWithTime = DateUtils
                        .formatDate(content.getStartDate(),
                                "hh:mm aaa, EEE, d MMM, yyyy");

                String endDateWithTime = DateUtils
                        .formatDate(content.getEndDate(),
                                "hh:mm aaa, EEE, d MMM, yyyy");

                eventDateText.setText(getContext().getString(AppStrings.only_form) + dateWithTime + "\n" + getContext().getString(AppStrings.only_to) + endDateWithTime);
            } else {
                String dateWithTime = DateUtils
                        .formatDate(content.getStartDate(),
                                "hh:mm aaa, EEE, d MMM, yyyy");
                // Here index 1 (the weekday) is compared instead of the day and month.
                String[] eventDateWithTime = dateWithTime.split(",");
                // Assumes the formatted start has at least two comma-separated parts.
                String eventDate = eventDateWithTime[1];
                if (!TextUtils.isEmpty(content.getEndDate())) {
                    String endDateWithTime = DateUtils
                            .formatDate(content.getEndDate(),
                                    "hh:mm aaa, EEE, d MMM, yyyy");

                    if (eventDate.equalsIgnoreCase(endDateWithTime.split(",")[1])) {
                        eventDateText.setText(getContext().getString(AppStrings.only_form) + eventDateWithTime[0] + "\n" + getContext().getString(AppStrings.only_to) + endDateWithTime);
                    } else {
                        eventDateText.setText(getContext().getString(AppStrings.only_form) + dateWithTime + "\n" + getContext().getString(AppStrings.only_to) + endDateWithTime);
                    }
                } else
                    eventDateText.setText(dateWithTime);
            }
            updateEventMeta(content);

            // The maybe button shows only when hideMaybe is explicitly false; null hides it.
            if (content.getHideMaybe() != null && !content.getHideMaybe())
                maybeButton.setVisibility(View.VISIBLE);
            else maybeButton.setVisibility(View.GONE);
            bindRsvp(content);
            eventAddressText.setText(content.getVenue());
            AppUtils.setLinkText(eventAddressText, content.getVenue());
            // A live stream shows the live icon and the join row and hides the calendar icon and
            // the dashboard bottom navigation.
            if (content.isLiveStream()) {
                liveIcon.setVisibility(View.VISIBLE);
                joinLiveContainer.setVisibility(View.VISIBLE);
                joinLiveLayout.setVisibility(View.VISIBLE);
                calendarIcon.setVisibility(View.GONE);
                setBottomNavVisible(true);
                // While the stream is ongoing the row offers watching, unless the signed-in user
                // is among the hosts, in which case it offers hosting and records the host's index
                // for onClick.
                if (DateUtils.isOngoing(content.getStartDate(), content.getEndDate())) {
                    joinLiveText.setText(getContext().getResources().getString(AppStrings.watch_live_stream));
                    joinLiveText.setTag("live");
                    liveIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(ColorRes.live_darkblue), PorterDuff.Mode.SRC_IN));
                    if (content.getLiveStream().getHosts() != null && content.getLiveStream().getHosts().size() > 0) {
                        for (int i = 0; i < content.getLiveStream().getHosts().size(); i++) {
                            if (content.getLiveStream().getHosts().get(i).getUser() != null
                                    && Objects.equals(currentUser.getId(), content.getLiveStream().getHosts().get(i).getUser().getId())) {
                                joinLiveText.setText(getContext().getResources().getString(AppStrings.host_live_stream));
                                joinLiveText.setTag("go_live");
                                hostIndex = i;
                                break;
                            }
                        }
                    }
                } else {
                    // After the end, the row stays only when the first recording URL is set and
                    // the stream says a recording is available; otherwise the row is hidden and
                    // the bottom navigation restored.
                    if (DateUtils.isPast(content.getEndDate())
                            && !TextUtils.isEmpty(content.getRecordingUrl(0))) {
                        liveIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(ColorRes.live_gray), PorterDuff.Mode.SRC_IN));
                        if (content.getLiveStream().isRecordingAvailable()) {
                            joinLiveText.setText(getContext().getResources().getString(AppStrings.watch_recording));
                            joinLiveText.setTag("watch_recording");
                        } else {
                            setBottomNavVisible(false);
                            joinLiveLayout.setVisibility(View.GONE);
                        }
                    } else {
                        joinLiveLayout.setVisibility(View.GONE);
                        setBottomNavVisible(false);
                    }
                }
            } else {
                liveIcon.setVisibility(View.GONE);
                joinLiveLayout.setVisibility(View.GONE);
                setBottomNavVisible(false);
            }
        } else {
            eventLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With RSVP enabled, the RSVP row shows when the event is upcoming or a status of 0 or more is
     * already set. The attendee summary needs a visible, non-zero count; for example 12 is shown
     * as 12 followed by the people string.
     */
    private void updateEventMeta(Content content) throws Exception {

        if (content.isRsvpEnabled()) {
            if (DateUtils.isUpcoming(content.getStartDate())
                    || content.getRsvpStatus() >= 0) {
                rsvpLayout.setVisibility(View.VISIBLE);
            } else
                rsvpLayout.setVisibility(View.GONE);

            rsvpText.setVisibility(View.GONE);
            if (content.isAttendeeCountVisible() && content.getAttendeeCount() != 0) {
                rsvpSummaryLayout.setVisibility(View.VISIBLE);
                String attending = Integer.toString(content.getAttendeeCount())
                        + getContext().getResources().getString(AppStrings.event_people);

                attendeeText.setText(attending);
            } else {
                rsvpSummaryLayout.setVisibility(View.GONE);
            }
        } else {
            rsvpLayout.setVisibility(View.GONE);
            rsvpText.setVisibility(View.GONE);
        }
    }

    /**
     * The reward row needs both the reward and its info, because the click handler reads the info.
     */
    public final void updateRewardVisibility(Content content) throws Exception {
        if (content.getReward() != null && content.getRewardInfo() != null)
            rewardLayout.setVisibility(View.VISIBLE);
        else
            rewardLayout.setVisibility(View.GONE);

    }

    /**
     * The divider below the action row shows when at least one of like, comment or share is
     * visible.
     */
    public final void updateDividerVisibility() throws Exception {
        try {
            if (likeLayout.getVisibility() == View.VISIBLE
                    || commentLayout.getVisibility() == View.VISIBLE
                    || internalShareLayout.getVisibility() == View.VISIBLE) {
                secondDivider.setVisibility(View.VISIBLE);
            } else {
                secondDivider.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The fallback ratio equals 16 divided by 9 and is used when the image or video gives none.
     * Type 7 picks the image, then the reward image, then the video thumbnail, and can also fill a
     * small reward image and a video tile. Other types show the play icon when the video or play
     * visibility is 0, which is View.VISIBLE.
     */
    public final void bindMediaView(Content content) throws NullPointerException {
        double defaultRatio = 1.7777777777777777;
        if (content.getContentType() == 7) {
            mediaLayout.setVisibility(content.getMediaVisibility());
            playIcon.setVisibility(content.getPlayIconVisibility());
            videoLayout.setVisibility(content.getVideoVisibility());
            videoIcon.setVisibility(content.getVideoVisibility());
            smallPlayIcon.setVisibility(content.getVideoVisibility());
            smallImage.setVisibility(content.getSmallImageVisibility());
            contentImage.setVisibility(content.getMediaVisibility());
            contentImage.setWIDTH_PADDING(0);

            if (!TextUtils.isEmpty(content.getImageUrl())) {
                contentImage.setAspectRatio(content.getImage().getAspectRatio() != null ? content.getImage().getAspectRatio() : defaultRatio, -1);
                contentImage.loadImage(content.getImage().getUrl(), true);

            } else if (content.getReward() != null && !TextUtils.isEmpty(content.getReward().getImageUrl())) {
                contentImage.loadImage(content.getReward().getImageUrl(), true);
            } else if (playIcon.getVisibility() == View.VISIBLE && content.getVideo() != null && !TextUtils.isEmpty(content.getVideo().getThumbnailUrl())) {
                contentImage.setAspectRatio(content.getVideo().getAspectRatio() != null ? content.getVideo().getAspectRatio() : defaultRatio, -1);
                contentImage.loadImage(content.getVideo().getThumbnailUrl(), true);
            }
            if (smallImage.getVisibility() == View.VISIBLE) {
                if (content.getReward() != null && !TextUtils.isEmpty(content.getReward().getImageUrl())) {
                    ImageLoader.getInstance().load(getContext(),
                            content.getReward().getImageUrl(), smallImage);
                }
            }
            if (videoLayout.getVisibility() == View.VISIBLE) {
                if (!TextUtils.isEmpty(content.getVideo().getThumbnailUrl())) {
                    ImageLoader.getInstance().load(getContext(),
                            content.getVideo().getThumbnailUrl(), videoIcon);
                }
            }

        } else {
            mediaLayout.setVisibility(content.getMediaVisibility());
            contentImage.setVisibility(content.getImageVisibility());
            videoLayout.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
            smallPlayIcon.setVisibility(View.GONE);
            smallImage.setVisibility(View.GONE);
            contentImage.setWIDTH_PADDING(0);
            if (content.getVideoVisibility() == 0) {
                playIcon.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(content.getImageUrl())) {
                    contentImage.setAspectRatio(content.getImage().getAspectRatio() != null ? content.getImage().getAspectRatio() : defaultRatio, -1);
                    contentImage.loadImage(content.getImageUrl(), true);
                } else if (playIcon.getVisibility() == View.VISIBLE && content.getVideo() != null && !TextUtils.isEmpty(content.getVideo().getThumbnailUrl())) {
                    contentImage.setAspectRatio(content.getVideo().getAspectRatio() != null ? content.getVideo().getAspectRatio() : defaultRatio, -1);
                    contentImage.loadImage(content.getVideo().getThumbnailUrl(), true);
                }
            } else if (content.getPlayIconVisibility() == 0) {
                playIcon.setVisibility(View.VISIBLE);
                if (playIcon.getVisibility() == View.VISIBLE && content.getVideo() != null && !TextUtils.isEmpty(content.getVideo().getThumbnailUrl())) {
                    contentImage.setAspectRatio(content.getVideo().getAspectRatio() != null ? content.getVideo().getAspectRatio() : defaultRatio, -1);
                    contentImage.loadImage(content.getVideo().getThumbnailUrl(), true);
                }
            } else if (!TextUtils.isEmpty(content.getImageUrl())) {
                playIcon.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(content.getImageUrl())) {
                    contentImage.setAspectRatio(content.getImage().getAspectRatio() != null ? content.getImage().getAspectRatio() : defaultRatio, -1);
                    contentImage.loadImage(content.getImageUrl(), true);
                }
            }
        }

        // With no main image the toolbar gets the solid toolbar color; over an image it is
        // transparent so the image shows through.
        if (contentImage.getVisibility() == View.GONE) {
            toolbar.setBackgroundColor(getToolbarBackgroundColor());
        } else {
            toolbar.setBackgroundColor(NewPreferenceHelper.appContext.getResources().getColor(ColorRes.transparent));
        }


    }

    private void refreshComment(Content content) throws Exception {
    }


    /**
     * While a like request is in flight, the summary is built from a temporary copy showing the
     * expected result, and the content's liked flag is flipped. Liking adds the user at the front
     * and raises the count by one; unliking lowers it and removes the user when found in a list of
     * one or two. For example, a count of 3 with users me and A becomes 2 with A.
     */
    public final void updateCommentSummary(Content content) throws Exception {
        try {
            if (content.isLikeInProgress()) {
                if (!content.isLiked()) {
                    updateLikeIcon(content);
                    Content modContent = new Content();
                    modContent.setLiked(!content.isLiked());
                    modContent.setLikeCount(content.getLikeCount() + 1);
                    modContent.setLikedUsers(content.getLikedUsers());
                    if (modContent.getLikedUsers() == null) {
                        modContent.setLikedUsers(new ArrayList<>());
                    }
                    modContent.getLikedUsers().add(0, NewPreferenceHelper.getUserData(getContext()));
                    likeSummaryString = ContentHelper.getLikeSummary(getContext(),
                            modContent);
                    content.setLiked(!content.isLiked());
                } else {
                    updateLikeIcon(content);
                    Content modContent = new Content();
                    modContent.setLiked(content.isLiked());
                    modContent.setLikeCount(content.getLikeCount() - 1);
                    modContent.setLikedUsers(new ArrayList<>());
                    if (content.getLikedUsers() != null && content.getLikedUsers().size() > 0)
                        modContent.getLikedUsers().addAll(content.getLikedUsers());

                    if (modContent.getLikedUsers() != null && !modContent.getLikedUsers().isEmpty()) {
                        if (modContent.getLikedUsers().size() == 1 &&
                                modContent.getLikedUsers().get(0).getId() == NewPreferenceHelper.getUserId(getContext())) {
                            modContent.getLikedUsers().remove(0);
                        } else if (modContent.getLikedUsers().size() == 2) {
                            if (modContent.getLikedUsers().get(0).getId() == NewPreferenceHelper.getUserId(getContext())) {
                                modContent.getLikedUsers().remove(0);
                            } else if (modContent.getLikedUsers().get(1).getId() == NewPreferenceHelper.getUserId(getContext())) {
                                modContent.getLikedUsers().remove(1);
                            }
                        }
                    }

                    likeSummaryString = ContentHelper.getLikeSummary(getContext(),
                            modContent);
                    content.setLiked(!content.isLiked());
                }

            } else {
                likeSummaryString = ContentHelper.getLikeSummary(getContext(),
                        content);


            }

            // A count of zero clears commentCountString, which hides the comment count text.
            if (mContent.getCommentCount() > 0) {
                // The plural string receives the count twice, once to choose the form and once as
                // the format argument.
                commentCountString = getContext().getResources().getQuantityString(PluralsRes.plurals_comment, mContent.getCommentCount(), mContent.getCommentCount());
            } else {
                commentCountString = "";
            }
            if (!TextUtils.isEmpty(likeSummaryString) && mContent.getSettings().isLikeEnabled()) {
                likeSummaryText.setVisibility(View.VISIBLE);
                likeSummaryText.setText(likeSummaryString);
            } else {
                likeSummaryText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(commentCountString) && mContent.getSettings().isCommentEnabled()) {
                commentsCountText.setVisibility(View.VISIBLE);
                commentsCountText.setText(commentCountString);
            } else {
                commentsCountText.setVisibility(View.GONE);
            }


            // Each call adds a one-shot listener that removes itself after the next layout. When
            // both texts are visible, a like summary narrower than 60 percent of the screen width
            // puts them side by side with the dot; on a 1080 px screen the limit is 648 px.
            likeSummaryText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!TextUtils.isEmpty(likeSummaryString) &&
                            !TextUtils.isEmpty(commentCountString) &&
                            likeSummaryText.getVisibility() == View.VISIBLE && commentsCountText.getVisibility() == View.VISIBLE) {

                        double width = likeSummaryText.getMeasuredWidth();
                        if (width < mScreenWidth * 0.6) {
                            dotImage.setVisibility(View.VISIBLE);
                            likeCommentLayout.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            likeCommentLayout.setOrientation(LinearLayout.VERTICAL);
                            dotImage.setVisibility(View.GONE);
                        }
                    } else {
                        dotImage.setVisibility(View.GONE);
                    }
                    likeSummaryText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            // The whole row hides only when both strings are empty.
            if (TextUtils.isEmpty(likeSummaryString) && TextUtils.isEmpty(commentCountString))
                likeCommentLayout.setVisibility(View.GONE);
            else
                likeCommentLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shareInternally is set before the link request because shareContent reads it when the link
     * arrives, to choose between sharing in chats and sharing as text.
     */
    @Override
    public void onShareInternal() {
        try {
            shareInternally = true;
            viewModel.fetchShareLink(currentContent.getId());
        } catch (Exception e) {
            logException(e);
        }
    }


    @Override
    public void onShareExternal() {
        try {
            shareInternally = false;
            viewModel.fetchShareLink(currentContent.getId());
        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Opens the swipeable viewer only when there is more than one media item. Each item is copied
     * into a MediaData with its id and URL, and videos also carry their video URL.
     */
    @Override
    public void onMediaPageChanged(int position) {
        try {
            if (mContent != null && mContent.getMediaList() != null
                    && mContent.getMediaList().size() > 1) {
                ArrayList<MediaData> mediaList = new ArrayList<>();
                for (int i = 0; i < mContent.getMediaList().size(); i++) {
                    MediaData data = new MediaData();
                    data.setId(mContent.getMediaList().get(i).getId());
                    data.setUrl(mContent.getMediaList().get(i).getUrl());
                    if (mContent.getMediaList().get(i).isVideo()) {
                        data.setVideo(true);
                        data.setVideoUrl(mContent.getMediaList().get(i).getVideoUrl());
                    }
                    mediaList.add(data);
                }
                DragToDismissListActivity.launch(getActivity(), mediaList, mContent.getId(), mContent.getAuthor().getFirstName(), position, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single video plays directly; a single image, or any item of a longer list, opens the
     * drag-to-dismiss viewer at the tapped position, animating from the tapped view.
     */
    @Override
    public void onMediaClick(int position, View view, String media, int black, int whiteicon) {
        try {
            if ((mContent.getMediaList() != null &&
                    mContent.getMediaList().size() == 1)) {
                if ((mContent.getMediaList().get(0).isVideo())) {
                    VideoPlayerActivity.launch(getActivity(), mContent.getMediaList().get(0).getVideoUrl());
                } else {
                    ArrayList<MediaData> mediaLists = new ArrayList<>();
                    for (int i = 0; i < mContent.getMediaList().size(); i++) {
                        MediaData data = new MediaData();
                        data.setId(mContent.getMediaList().get(i).getId());
                        data.setUrl(mContent.getMediaList().get(i).getUrl());
                        if (mContent.getMediaList().get(i).isVideo()) {
                            data.setVideo(true);
                            data.setVideoUrl(mContent.getMediaList().get(i).getVideoUrl());
                        }
                        mediaLists.add(data);
                    }
                    DragToDismissActivity.launch(getActivity(), mediaLists,
                            mContent.getId(), position, view
                    );
                }
            } else if (mContent.getMediaList() != null && !mContent.getMediaList().isEmpty()) {
                ArrayList<MediaData> mediaLists = new ArrayList<>();
                for (int i = 0; i < mContent.getMediaList().size(); i++) {
                    MediaData data = new MediaData();
                    data.setId(mContent.getMediaList().get(i).getId());
                    data.setUrl(mContent.getMediaList().get(i).getUrl());
                    if (mContent.getMediaList().get(i).isVideo()) {
                        data.setVideo(true);
                        data.setVideoUrl(mContent.getMediaList().get(i).getVideoUrl());
                    }
                    mediaLists.add(data);
                }
                DragToDismissActivity.launch(getActivity(), mediaLists,
                        mContent.getId(), position, view
                );
            }
        } catch (Exception e) {
            logException(e);
        }

    }

    @Override
    public void onPermissionDenied(int permission) {
        if (permission == 3) {
            try {
                ShareHelper.addEventToCalendar(getContext(), currentContent);
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    @Override
    public void onUserTagClick(int offset, UserData mList) {
        try {
            if (currentContent != null) {
                ArrayList<UserData> selectedUserTags = new ArrayList<>(currentContent.getTaggedUsers());
                ArrayList<Pair<View, String>> transitionList = new ArrayList<>();
                activityListener.showFragmentWithTransitions(
                        TaggedUsersFragment.newInstance(selectedUserTags, offset, currentContent.getTitle()), transitionList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Views are matched by reference, in the order below, and any exception is logged rather than
     * thrown. Most branches read currentContent, so a tap before it is set only logs the error.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        try {
            if (view == likeLayout) {
                // The in-progress flag blocks a second like request until onLikeChanged clears it.
                if (!currentContent.isLikeInProgress()) {
                    currentContent.setLikeInProgress(true);
                    viewModel.likeContent(currentContent);
                }

            } else if (view == internalShareLayout) {
                onShareClick();
            } else if (view == likeUserSummary) {
                Bundle extras = new Bundle();
                extras.putParcelable("extra_content", currentContent);
                extras.putInt("extra_id", currentContent.getId());
                extras.putBoolean("extra_is_for_comment", false);
                extras.putBoolean("extra_can_like", currentContent.getSettings().isLikeEnabled());
                extras.putBoolean("extra_is_liked", currentContent.isLiked());
                extras.putBoolean("extra_can_comment", AppUtils.canComment(currentContent));
                extras.putBoolean("extra_can_view_comment", AppUtils.canViewComment(currentContent));
                extras.putString("extra_from", CommentsAndLikesActivity.Origin.CONTENT.name());
                extras.putInt("CONTENT_TYPE", DeepLinkType.ContentType.Post.getValue());
                extras.putString("extra_label", currentContent.getTitle());
                CommentsAndLikesActivity.launch(
                        getActivity(), extras);
            } else if (view == commentsCountText || view == commentLayout) {
                Bundle extras = new Bundle();
                extras.putParcelable("extra_content", currentContent);
                extras.putInt("extra_id", currentContent.getId());
                extras.putBoolean("extra_is_for_comment", true);
                extras.putBoolean("extra_can_like", currentContent.getSettings().isLikeEnabled());
                extras.putBoolean("extra_is_liked", currentContent.isLiked());
                extras.putBoolean("extra_can_comment", AppUtils.canComment(currentContent));
                extras.putBoolean("extra_can_view_comment", AppUtils.canViewComment(currentContent));
                extras.putString("extra_from", CommentsAndLikesActivity.Origin.CONTENT.name());
                extras.putInt("CONTENT_TYPE", DeepLinkType.ContentType.Post.getValue());
                extras.putString("extra_label", currentContent.getTitle());
                CommentsAndLikesActivity.launch(
                        getActivity(), extras);
            } else if (view == videoLayout) {
                openVideo();
            } else if (view == contentImage) {
                if (!TextUtils.isEmpty(currentContent.getVideoLink())) {
                    openVideo();
                } else {
                    ArrayList<MediaData> mediaLists = new ArrayList<>();
                    MediaData data = new MediaData();
                    data.setId(currentContent.getId());
                    if (currentContent.getContentType() == 7) {
                        if (!TextUtils.isEmpty(currentContent.getImageUrl())) {
                            data.setUrl(currentContent.getImageUrl());
                        } else {
                            data.setUrl(currentContent.getReward().getImageUrl());
                        }
                    } else {
                        data.setUrl(currentContent.getImageUrl());
                    }
                    mediaLists.add(data);
                    DragToDismissActivity.launch(getActivity(), mediaLists,
                            currentContent.getId(), 0, contentImage);
                }
            } else if (view == smallImage) {
                SingleFullImageActivity.launch(getActivity(),
                        currentContent.getReward().getImageUrl());
            } else if (view == userDetailsLayout) {
                ArrayList<Pair<View, String>> transitionList = new ArrayList<>();
                activityListener.showFragmentWithTransitions(UserProfileFragment.newInstance(getActivity(), currentContent.getAuthor().getId(), false), transitionList);
            } else if (view == attendeeText) {
                ArrayList<Pair<View, String>> transitionList = new ArrayList<>();
                activityListener.showFragmentWithTransitions(AttendeeListFragment.newInstance(currentContent.getTitle(), currentContent.getId(), currentContent.getHideMaybe()), transitionList);
            } else if (view == calendarIcon) {
                ShareHelper.addEventToCalendar(getContext(), currentContent);
            } else if (view == noButton) {
                // Each RSVP button acts only when it is not already the current choice.
                // showGuestStepperDialog decides whether to ask for a guest count.
                if (currentContent.getRsvpStatus() != 0) {
                    showGuestStepperDialog(mContent, 0, false);
                }
            } else if (view == yesButton) {
                if (currentContent.getRsvpStatus() != 1) {
                    showGuestStepperDialog(mContent, 1, false);
                }
            } else if (view == maybeButton) {
                if (currentContent.getRsvpStatus() != 2) {
                    showGuestStepperDialog(mContent, 2, false);
                }
            } else if (view == guestCountText) {
                if (currentContent.isGuestAllowed()) {
                    showGuestStepperDialog(mContent, currentContent.getRsvpStatus(), true);
                }
            } else if (view == rewardLayout) {

                // Tango rewards open their own screen unless already redeemed, which only shows a
                // toast; other rewards open the reward detail.
                if (currentContent.getRewardInfo().isTangoReward()) {
                    if (!currentContent.getRewardInfo().isRedeemed()) {
                        ArrayList<Pair<View, String>> transitionList = new ArrayList<>();
                        activityListener.showFragmentWithTransitions(TangoRewardFragment.newInstance(currentContent.getRewardInfo().getId(), currentContent.getRewardInfo().getName()), transitionList);
                    } else {
                        Toast.makeText(getContext(), getContext().getResources().getString(AppStrings.error_redeemed_tango_reward), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ArrayList<Pair<View, String>> transitionList = new ArrayList<>();
                    activityListener.showFragmentWithTransitions(RewardDetailFragment.newInstance(currentContent.getRewardInfo().getId(), -1, false, currentContent.getRewardInfo().getRewardType()), transitionList);
                }
            } else if (view == bookmarkLayout) {
                viewModel.bookmarkContent(currentContent);
            } else if (view == acknowledgeButton) {
                if (!acknowledged) {
                    // A direct tap clears pendingAcknowledge, so the result only updates the
                    // button and does not leave the screen.
                    pendingAcknowledge = false;
                    viewModel.acknowledgeContent(currentContent);
                }
            } else if (view == eventAddressText) {
                if (!TextUtils.isEmpty(mContent.getVenue())) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mContent.getVenue()));
                    getContext().startActivity(intent);
                }
            } else if (view == joinLiveLayout) {
                // Without a network only a toast is shown. The join row's tag set in
                // updateEventSummary picks hosting, the recording or the live playback URL.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    if (joinLiveText.getTag().equals("go_live")) {

                        Bundle bundle = new Bundle();
                        bundle.putString("extra_label", currentContent.getTitle());
                        GoLiveActivity.launch(getActivity(),
                                currentContent.getTitle(),
                                currentContent.getLiveStream().getHosts().get(hostIndex).getChannelArn(),
                                currentContent.getLiveStream().getHosts().get(hostIndex).getStreamKey(),
                                currentContent.getId());
                    } else if (joinLiveText.getTag().equals("watch_recording")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_label", currentContent.getTitle());
                        if (!TextUtils.isEmpty(currentContent.getRecordingUrl(0))) {
                            bundle.putString("extra_url", currentContent.getRecordingUrl(0));
                        }
                        bundle.putParcelable("extra_content", currentContent);
                        AppContentActivity.startScreen(getActivity(), AppContentActivity.ScreenType.WATCH_LIVE, bundle);
                    } else if (joinLiveText.getTag().equals("live")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_label", currentContent.getTitle());
                        bundle.putString("extra_url", currentContent.getLiveStream().getPlaybackUrl());
                        bundle.putParcelable("extra_content", currentContent);
                        AppContentActivity.startScreen(getActivity(), AppContentActivity.ScreenType.WATCH_LIVE, bundle);
                    }
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(AppStrings.connection_issue), Toast.LENGTH_SHORT).show();
                }

            } else if (view == openLinkLayout) {
                ContentHelper.openLink(getActivity(), currentContent.getReadMoreLink().getUrl(), currentContent.getTitle(), false);
                // Opening the read-more link enables the acknowledge button, since that link
                // stands in for scrolling to the end.
                if (acknowledgeRequired) {
                    enableAcknowledgeState();
                }
            } else if (view == rejectButton) {
                // Approve and reject send contentId from the arguments, with the matching approval
                // status value.
                viewModel.updateApprovalStatus(contentId, DeepLinkType.ApprovalStatus.REJECTED.getValue());

            } else if (view == approveButton) {
                viewModel.updateApprovalStatus(contentId, DeepLinkType.ApprovalStatus.APPROVED.getValue());

            }
        } catch (
                Exception e) {
            logException(e);
        }
    }

    /**
     * Plays the content's video URL. Failures, such as a missing video, are printed and the screen
     * stays.
     */
    public void openVideo() throws Exception {
        try {
            VideoPlayerActivity.launch(getActivity(), currentContent.getVideo().getVideoUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFlagReason(String content) throws Exception {
        try {
            // Sends the reason text chosen in the report dialog for this content, with 0 as the
            // third argument.
            viewModel.flagContent(currentContent.getId(), content, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onShareClick() throws Exception {
        // With both kinds of sharing allowed, a dialog lets the user choose; with one, that path
        // runs directly. With neither, nothing happens.
        if (currentContent.isExternalShareEnabled() && ContentHelper.isInternalShareEnabled(getContext())) {
            ShareOptionsDialog shareOptionsDialog = ShareOptionsDialog.newInstance();
            shareOptionsDialog.show(getActivity().getSupportFragmentManager(), ShareOptionsDialog.class.getName());
            shareOptionsDialog.setListener(this);
        } else if (currentContent.isExternalShareEnabled()) {
            onShareExternal();
        } else if (ContentHelper.isInternalShareEnabled(getContext())) {
            onShareInternal();
        }
    }

    /**
     * Fires when the scroll reaches the end, meaning the first child's bottom is at or above the
     * visible bottom; for example a bottom of 2400 with height 1600 and scrollY 800 counts. The
     * listener removes itself the first time, and acknowledgement is enabled only when no
     * read-more link row is shown.
     */
    public final void setupScrollListener() {
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mScrollView.getChildAt(0).getBottom() <= mScrollView.getHeight() + mScrollView.getScrollY()) {
                    mScrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
                    if (acknowledgeRequired && !acknowledged &&
                            openLinkLayout.getVisibility() == View.GONE) {
                        enableAcknowledgeState();
                    }

                }
            }
        });
    }

    /**
     * After the first layout, content that fits without scrolling down counts as fully read:
     * readMoreAvailable is cleared and acknowledgement enabled when no read-more link row is
     * shown. The listener is then removed.
     */
    public final void setupWebLayoutListener() {
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (!mScrollView.canScrollVertically(1)) {
                    readMoreAvailable = false;
                    if (acknowledgeRequired && !acknowledged &&
                            openLinkLayout.getVisibility() == View.GONE) {
                        enableAcknowledgeState();
                    }
                }
                mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Called once the body page has finished loading, so the layout check measures the rendered
     * content. Both ways of reaching the end are armed and the acknowledge row is shown.
     */
    public final void setupAcknowledgeListeners() {
        setupWebLayoutListener();
        setupScrollListener();
        acknowledgeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Acknowledgement applies only to content type 4. If required, the row shows either the done
     * state or the disabled state until the end is reached; otherwise the row and divider are
     * hidden and acknowledgeRequired is cleared.
     */
    private void updateAcknowledgement(Content content) {
        if (content.getContentType() == 4) {
            if (content.isAcknowledgeRequired()) {
                acknowledgeDivider.setVisibility(View.VISIBLE);
                acknowledgeRequired = true;

                if (content.isAcknowledged()) {
                    markAcknowledged();
                } else {
                    disableAcknowledgeState();
                }

            } else {
                acknowledgeRequired = false;
                acknowledgeLayout.setVisibility(View.GONE);
                acknowledgeDivider.setVisibility(View.GONE);
            }
        } else {
            acknowledgeDivider.setVisibility(View.GONE);
            acknowledgeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used when the content arrives already acknowledged. It differs from showAcknowledgedState
     * only in the note text. Both set acknowledged to true and need getActivity() to be non-null.
     */
    public final void markAcknowledged() {

        if (getActivity() != null) {
            acknowledgeNoteText.setText(getActivity().getString(AppStrings.already_ack));
            acknowledgeButton.setText(getActivity().getString(AppStrings.acknowledged));
            acknowledgeButton.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.white_50));
            acknowledgeButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.acknowledged_detail_drawable));
            acknowledgeButton.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.acked_icon, 0, 0, 0);
            acknowledgeButton.setCompoundDrawablePadding(15);
            acknowledged = true;
            acknowledgeLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Turns the button into its active form. It does not change acknowledged; that happens only
     * when the server result arrives.
     */
    public final void enableAcknowledgeState() {
        if (getActivity() != null) {
            acknowledgeNoteText
                    .setText(getActivity().getString(AppStrings.enabled_ack_note));
            acknowledgeButton.setText(getActivity().getString(AppStrings.enabled_ack_btn_txt));
            acknowledgeButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.enabled_acknowledge_detail_drawable));
            acknowledgeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            acknowledgeButton.setAlpha(1f);
            acknowledgeButton.setEnabled(true);
        }

    }

    /**
     * The note asks the user to open the link when the read-more row is shown, or to scroll
     * otherwise. The button is disabled, which makes handleAcknowledgeButton show an explanation
     * dialog instead of the confirmation.
     */
    public final void disableAcknowledgeState() {
        if (getActivity() != null) {
            if (openLinkLayout.getVisibility() == View.VISIBLE) {
                acknowledgeNoteText
                        .setText(getActivity().getString(AppStrings.disabled_ack));
            } else {
                acknowledgeNoteText
                        .setText(getActivity().getString(AppStrings.enabled_ack_note_with_scroll));
            }
            acknowledgeButton.setText(getActivity().getString(AppStrings.acknowledge));
            acknowledgeButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.disabled_acknowledge_detail_drawable));
            acknowledgeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            acknowledgeButton.setEnabled(false);
        }
    }

    /**
     * The HTML is encoded by ContentHelper and loaded with base64 encoding, so its characters are
     * not read as URL syntax. The base URL lets relative references resolve against the app's
     * assets. The client is replaced first, so that its onPageFinished arms the acknowledgement
     * listeners.
     */
    private void loadWebContent(String content) throws UnsupportedEncodingException {
        String encodedHtml = ContentHelper.encodeHtml(content);
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadContentPage();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This client returns true for every URL, including empty ones and after an
                // exception, so the WebView never leaves the loaded body.
                if (!TextUtils.isEmpty(url)) {
                    try {
                        WebView.HitTestResult result = view.getHitTestResult();
                        if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE
                                || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {

                            if (!TextUtils.isEmpty(url)) {
                                openContentLink(url);
                            }
                            return true;
                        } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                            openFileLink(url);
                            return true;
                        } else {
                            openMailOrTel(url);
                            return true;
                        }
                    } catch (final Exception e) {
                        logException(e);
                    }
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request != null && request.getUrl() != null) {
                    try {
                        WebView.HitTestResult result = view.getHitTestResult();
                        if (result != null && (result.getType() == WebView.HitTestResult.ANCHOR_TYPE
                                || result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE)) {
                            if (request.getUrl() != null)
                                openContentLink(request.getUrl().toString());
                            return true;
                        } else if (result != null && (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                                || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                            openFileLink(request.getUrl().toString());

                            return true;
                        } else {
                            openMailOrTel(request.getUrl().toString());
                            return true;
                        }
                    } catch (final Exception e) {
                        logException(e);
                    }

                }
                return true;
            }
        });
        webView.loadDataWithBaseURL("file:///android_asset/", encodedHtml, "text/html", "base64", null);
    }

    /**
     * URLs ending in png, jpg, jpeg or gif open in the image viewer with a download option; any
     * other extension, such as pdf, goes to ContentHelper.openFile. Exceptions are printed, not
     * thrown.
     */
    private void openFileLink(String url) throws Exception {
        try {
            if (!TextUtils.isEmpty(url)) {
                String fileExtension = Utilities.getFileExtension(Utilities.getFileUrl(url));
                if (!fileExtension.equalsIgnoreCase("png") &&
                        !fileExtension.equalsIgnoreCase("jpg") &&
                        !fileExtension.equalsIgnoreCase("jpeg") &&
                        !fileExtension.equalsIgnoreCase("gif")) {
                    ContentHelper.openFile(getContext(), url, "", false, false);
                } else {
                    try {
                        ArrayList<MediaData> mediaLists = new ArrayList<>();
                        MediaData mediaData = new MediaData();
                        mediaData.setId(-1);
                        mediaData.setUrl(url);
                        mediaLists.add(mediaData);
                        DragToDismissActivity.launchWithDownload(getActivity(),
                                mediaLists,
                                -1, 0, webView, false);
                    } catch (Exception exc) {
                        Utilities.Log(exc);
                    }

                }

            } else if (!TextUtils.isEmpty(url) && url.startsWith("tel:"))
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the link in the app's link viewer with the content title and records a
     * content-link-click event for this content id. An empty URL only shows a toast.
     */
    private void openContentLink(String url) throws Exception {

        try {
            if (!TextUtils.isEmpty(url)) {
                ContentHelper.openLink(getActivity(), url, currentContent.getTitle(), false);
                trackingViewModel.trackEvent(String.valueOf(currentContent.getId()), "content-link-click");
            } else
                Toast.makeText(getActivity(), getString(AppStrings.url_not_found), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only mailto and tel URLs start an activity. Any other URL is dropped, and because the caller
     * returns true, the tap does nothing.
     */
    private void openMailOrTel(String url) throws Exception {
        if (!TextUtils.isEmpty(url) && url.startsWith("mailto:"))
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
        else if (!TextUtils.isEmpty(url) && url.startsWith("tel:"))
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    /**
     * A read-more link of type 1 shows the open-link row. Otherwise the row is hidden and
     * scrolling decides acknowledgement. The replace call removes the literal sequence backslash
     * followed by &quot;; for example `a\&quot;b` becomes `ab`. An empty description skips loading
     * the body entirely.
     */
    private void updateReadMore(Content content) throws Exception {
        // The web view follows the content's description visibility, while the read-more link is
        // read from currentContent.
        webView.setVisibility(content.getDescriptionVisibility());
        if (currentContent.getReadMoreLink() != null && currentContent.getReadMoreLink().getType() == 1) {
            readMoreText.setText(getString(AppStrings.read) + getString(AppStrings.more));
            openLinkLayout.setVisibility(View.VISIBLE);
        } else {
            openLinkLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content.getDescription())) {
            String stripedHtml = content.getDescription().replace("\\&quot;", "");
            loadWebContent(stripedHtml);
        }
    }

    /**
     * Runs after each body page finishes. Only content that requires acknowledgement arms the
     * scroll and layout listeners.
     */
    public final void loadContentPage() {
        try {
            if (currentContent.isAcknowledgeRequired()) {
                setupAcknowledgeListeners();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown after the server confirms acknowledgement; it differs from markAcknowledged only in
     * the thank-you note.
     */
    public final void showAcknowledgedState() {
        if (getActivity() != null) {
            acknowledgeNoteText.setText(getActivity().getString(AppStrings.ack_thanks));
            acknowledgeButton.setText(getActivity().getString(AppStrings.acknowledged));
            acknowledgeButton.setTextColor(ContextCompat.getColor(getActivity(), ColorRes.white_50));
            acknowledgeButton.setBackground(ContextCompat.getDrawable(getActivity(), DrawableRes.acknowledged_detail_drawable));
            acknowledgeButton.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.acked_icon, 0, 0, 0);
            acknowledgeButton.setCompoundDrawablePadding(15);
            acknowledged = true;
            acknowledgeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Installs the toolbar as the activity's action bar with an empty title and a back arrow, and
     * colors the collapsing toolbar. The cast needs an AppCompatActivity; a failure is printed and
     * the toolbar stays unstyled.
     */
    private void setupToolbar() throws Exception {
        try {
            ((AppCompatActivity) getActivity())
                    .setSupportActionBar(toolbar);
            ((AppCompatActivity) getActivity())
                    .getSupportActionBar().setTitle("");
            ((AppCompatActivity) getActivity())
                    .getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(DrawableRes.ic_back_arrow_shadow));
            ((AppCompatActivity) getActivity())
                    .getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity())
                    .getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Toolbar navigation goes through the same acknowledgement check as the back button.
            toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
            collapsingToolbar.setBackgroundColor(getToolbarBackgroundColor());
            collapsingToolbar.setContentScrimColor(getToolbarBackgroundColor());
            collapsingToolbar.setStatusBarScrimColor(getToolbarBackgroundColor());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onNavigationClick(View view) {
        handleAcknowledgeButton();
    }


    /**
     * Shown on leaving while the button is still disabled and content remains below. The negative
     * button leaves the screen and restores the bottom navigation; the positive button does
     * nothing here.
     */
    public final void showAcknowledgeInfoDialog() {
        Dialog dialog = new CommonAlertDialog(getActivity(), new AlertActionListener() {
            @Override
            public void onNegativeClick() {
                acknowledgeLayout.setVisibility(View.GONE);
                setBottomNavVisible(false);
                goBack();
            }

            @Override
            public void onPositiveClick() {

            }
        }, new CommonAlertModel(getActivity().getString(AppStrings.acknowledge), getActivity().getString(AppStrings.acknowledge_dialog_text), getActivity().getString(AppStrings.ok),
                getActivity().getString(AppStrings.read_later)));
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        dialog.show();
    }

    /**
     * Shown on leaving while the button is disabled and the content needs no scrolling. The
     * negative button leaves, as in the other dialogs.
     */
    public final void showReadMoreAckDialog() {
        Dialog dialog = new CommonAlertDialog(getActivity(), new AlertActionListener() {
            @Override
            public void onNegativeClick() {
                acknowledgeLayout.setVisibility(View.GONE);
                setBottomNavVisible(false);
                goBack();
            }

            @Override
            public void onPositiveClick() {

            }
        }, new CommonAlertModel(getString(AppStrings.alert), getActivity().getString(AppStrings.read_more_ack_dialog), getActivity().getString(AppStrings.ok),
                getActivity().getString(AppStrings.read_later)));
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        dialog.show();
    }

    /**
     * Shown on leaving once the button is enabled. Confirming sets pendingAcknowledge and sends
     * the request, and onLikeUpdated then leaves; the negative button leaves without
     * acknowledging.
     */
    public final void showAcknowledgeConfirmDialog() {
        Dialog dialog = new CommonAlertDialog(getActivity(), new AlertActionListener() {
            @Override
            public void onNegativeClick() {
                acknowledgeLayout.setVisibility(View.GONE);
                setBottomNavVisible(false);
                goBack();
            }

            @Override
            public void onPositiveClick() {
                pendingAcknowledge = true;
                ackProgressBar.setVisibility(View.VISIBLE);
                viewModel.acknowledgeContent(currentContent);
            }
        }, new CommonAlertModel(getActivity().getString(AppStrings.acknowledge), getActivity().getString(AppStrings.acknowledge_dialog_text_no_scroll), getActivity().getString(AppStrings.enabled_ack_btn_txt),
                getActivity().getString(AppStrings.read_later)));
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(DrawableRes.rounded_corner_for_dialog));
        dialog.show();
    }

    public final void loadContentById() {
        // With the hidden factory contentId and contentType stay 0, so this check passes and the
        // request goes by uuid with type 0.
        if (contentType != -1 && contentId != -1) {
            hideLoader();
            viewModel.loadPublicContent(contentType, String.valueOf(contentUuid));
        }

    }

    public final void loadContent() {
        // Deep links request with the link's own id and params, ignoring contentId.
        if (fromDeepLink) {
            hideLoader();
            viewModel.loadContentDetail(contentType, deepLinkData.getContentId(), deepLinkData.getParams(),
                    Boolean.FALSE);
        } else if (contentType != -1 && contentId != -1) {
            hideLoader();
            HashMap<String, String> inputParams = new HashMap<>();
            // Origin and term id come from mContent, which is only set if bindInitialContent ran
            // before this call in initViews.
            if (mContent != null) {
                if (!TextUtils.isEmpty(mContent.getOrigin()))
                    inputParams.put("origin", mContent.getOrigin());
                if (!TextUtils.isEmpty(mContent.getOriginTermId()))
                    inputParams.put("originTermId", mContent.getOriginTermId());
            }
            Utilities.d("MileStoneVideoFragment", "hashmap:" + inputParams.size());
            // The p-approval source requests with TRUE and hides the action row without removing
            // its space, hides the first divider, and hides the report item if the menu already
            // exists.
            if (initialContent != null && initialContent.getSource() != null
                    && initialContent.getSource().equalsIgnoreCase("p-approval")) {
                viewModel.loadContentDetail(contentType, String.valueOf(contentId), inputParams,
                        Boolean.TRUE);
                bottomButtonsLayout.setVisibility(View.INVISIBLE);
                firstDivider.setVisibility(View.GONE);
                if (aboutMenuItem != null) {
                    aboutMenuItem.setVisible(false);
                }
            } else {
                viewModel.loadContentDetail(contentType, String.valueOf(contentId), inputParams,
                        Boolean.FALSE);
            }

        }
    }

    public final void observeLikes() throws Exception {
        viewModel.getAcknowledgeResult().
                observe(getViewLifecycleOwner(), s -> {
                    onLikeUpdated(s);
                });

    }

    public final void observeEvents() throws Exception {
        viewModel.getBookmarkResult().
                observe(getViewLifecycleOwner(), s -> {
                    onBookmarkUpdated(s);
                });
    }

    public final void observeLikeUpdates() throws Exception {
        viewModel.getContentDetail().
                observe(getViewLifecycleOwner(), s -> {
                    observeRefreshedContentById(s);
                });
    }

    public final void observeFlagResult() throws Exception {
        viewModel.getFlagResult().observe(getViewLifecycleOwner(), flaggedContent -> {
            onFlagged(flaggedContent);
        });
    }

    private void observeErrorState() throws Exception {
        viewModel.getErrorState().observe(getViewLifecycleOwner(), throwable -> {
            onLoadError(throwable);
        });
    }

    /**
     * Hides the acknowledge spinner and the report item, recolors the toolbar only when no content
     * is shown, and passes the error to handleError.
     */
    public final void onLoadError(Throwable throwable) {
        ackProgressBar.setVisibility(View.GONE);
        if (aboutMenuItem != null) {
            aboutMenuItem.setVisible(false);
        }
        if (!shouldUseToast()) {
            toolbar.setBackgroundColor(getToolbarBackgroundColor());
        }
        handleError(throwable);
    }

    public final void observeAttendees() {
        viewModel.getAttendeeResult().observe(getViewLifecycleOwner(), attachment -> {
            onAttendeeAdded(attachment);
        });
    }

    private void observeShares() {
        viewModel.getShareResult().observe(getViewLifecycleOwner(), share -> {
            shareContent(share);
        });
    }


    private void observeContentChanges() throws Exception {
        viewModel.getLikeResult().observe(getViewLifecycleOwner(), content -> {
            onLikeChanged(content);
        });
    }

    private void observeLoading() throws Exception {
        viewModel.getLoadingState().observe(getViewLifecycleOwner(), loadingState -> {
            handleLoadState(loadingState);
        });

    }


    /**
     * The callback is created with true, and its handleOnBackPressed() routes every back press through
     * handleAcknowledgeButton. onResume repeats the same registration call.
     */
    public void setupBackCallback() {
        // Created enabled, so the fragment handles back until goBack turns it off.
        backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleAcknowledgeButton();
            }
        };
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), backCallback);
    }


    /**
     * Reloads only when no content was ever shown, using the same choice between uuid and id as
     * initViews.
     */
    @Override
    public void onRetry() {
        try {
            if (!shouldUseToast()) {
                if (hideExtra) {
                    loadContentById();
                } else {
                    loadContent();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain LOADING shows the main loader only while the acknowledge spinner is hidden, so an
     * acknowledge request does not cover the screen.
     */
    private void handleLoadStateCall(LoadingState state) throws Exception {
        switch (state) {
            case LOADING:
                if (ackProgressBar.getVisibility() == View.GONE) {
                    showLoader();
                }
                break;
            case LOADING_COMPLETED:
                hideLoader();
                break;
            case CIRCULAR_LOADING:
                refreshLoaderColor();
                break;
            case CIRCULAR_LOADING_COMPLETED:
                resetProgress();
                break;
            default:
                break;
        }

    }

    /**
     * Replaces the optimistic like state with the server's values, clears the in-progress flag,
     * redraws the icon and summary, and broadcasts action 9. The in-app review prompt is then
     * triggered for a like.
     */
    public final void onLikeChanged(Content content) {
        try {

            currentContent.setLiked(content.isLiked());
            currentContent.setLikeCount(content.getLikeCount());
            currentContent.setUserReaction(content.getUserReaction());
            currentContent.setFlagged(content.isFlagged());
            currentContent.setLikedUsers(content.getLikedUsers());
            currentContent.setLikeInProgress(false);
            currentContent.notifyChange();
            updateLikeIcon(currentContent);
            updateCommentSummary(currentContent);
            sendContentUpdate(currentContent, 9);

            Utilities.triggerInAppReview(getActivity(), ReviewTrigger.LIKE);


        } catch (Exception e) {
            logException(e);
        }
    }

    /**
     * Decides what leaving the screen means. Content that needs no acknowledgement, or is already
     * acknowledged, leaves at once. If the acknowledge button is enabled, the user is asked to
     * confirm. If it is still disabled, readMoreAvailable picks which explanation dialog is shown.
     * Does nothing when getActivity() returns null.
     */
    public final void handleAcknowledgeButton() {
        if (getActivity() != null) {
            if (acknowledgeRequired) {
                if (acknowledged) {
                    acknowledgeLayout.setVisibility(View.GONE);
                    setBottomNavVisible(false);
                    goBack();
                } else {
                    if (acknowledgeButton.isEnabled()) {
                        showAcknowledgeConfirmDialog();
                    } else {
                        if (readMoreAvailable) {
                            showAcknowledgeInfoDialog();
                        } else {
                            showReadMoreAckDialog();
                        }
                    }
                }
            } else {
                setBottomNavVisible(false);
                goBack();
            }
        }
    }

    /**
     * The argument works in reverse: true hides the dashboard's bottom navigation and false shows
     * it. Outside DashboardActivity it does nothing.
     */
    public void setBottomNavVisible(boolean isVisisble) {
        if (getActivity() instanceof DashboardActivity) {
            View bottomNavigation = (AHBottomNavigation) getActivity().findViewById(IdRes.bottom_navigation_dashboard);
            if (isVisisble) {
                bottomNavigation.setVisibility(View.GONE);
            } else {
                bottomNavigation.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * backCallback is changed before the back press is dispatched. backCallback's handleOnBackPressed() calls
     * handleAcknowledgeButton, and every path out of that method ends here, so this ordering
     * decides whether the press reaches the activity or comes back into this fragment.
     */
    private void goBack() {
        backCallback.setEnabled(false);
        // The dispatcher now skips this fragment's callback and runs the next enabled callback, or
        // the activity's default back handling.
        getActivity().onBackPressed();
    }

    /**
     * Acts only for upcoming events. Choosing no, or an event without guests, sends the RSVP with
     * 0 guests. Otherwise the stepper opens when there are no guests yet or when editing;
     * switching, for example, from yes to maybe with 2 guests sends the new status with 2 guests
     * and no dialog.
     */
    public void showGuestStepperDialog(Content item, int selection, boolean isUpdate) {

        if (DateUtils.isUpcoming(item.getStartDate())) {
            if (selection != 0 && item.isGuestAllowed()) {
                if (selection == 0 || !item.isGuestAllowed() || item.getGuestCount() <= 0 || isUpdate) {
                    guestQuantity = item.getGuestCount();
                    guestLimit = item.getGuestLimit();

                    Dialog stepperDialog = new Dialog(getContext());
                    stepperDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    stepperDialog.setCancelable(false);

                    stepperDialog.setContentView(LayoutRes.layout_stepper_dialog);

                    TextView tvTitle = stepperDialog.findViewById(IdRes.tvTitle);
                    TextView tvSubTitle = stepperDialog.findViewById(IdRes.tvSubTitle);
                    tvSubTitle.setVisibility(View.VISIBLE);
                    TextView tvQuantity = stepperDialog.findViewById(IdRes.tvQuantity);
                    TextView tvLimit = stepperDialog.findViewById(IdRes.tvLimit);
                    ImageView ivMinus = stepperDialog.findViewById(IdRes.ivMinus);
                    ImageView ivPlus = stepperDialog.findViewById(IdRes.ivPlus);
                    ImageView ivClose = stepperDialog.findViewById(IdRes.ivClose);
                    AppCompatButton btnClaim = stepperDialog.findViewById(IdRes.btnClaim);

                    tvSubTitle.setText(getContext().getResources().getString(AppStrings.add_guest_subtitle));
                    if (isUpdate) {
                        btnClaim.setText(getContext().getResources().getString(AppStrings.update_capital));
                        tvTitle.setText(getContext().getResources().getString(AppStrings.update_guest));
                    } else {
                        btnClaim.setText(getContext().getResources().getString(AppStrings.done));
                        tvTitle.setText(getContext().getResources().getString(AppStrings.add_guest));
                    }

                    // mutate gives this button its own drawable state, so the color change does
                    // not spread to other views using the same background.
                    GradientDrawable gradientDrawable = (GradientDrawable) btnClaim.getBackground().mutate();
                    gradientDrawable.setColor(getContext().getResources().getColor(ColorRes.public_blue));
                    tvQuantity.setText(String.valueOf(guestQuantity));
                    ivMinus.setOnClickListener(view -> decrementGuest(tvQuantity, view));
                    ivPlus.setOnClickListener(view -> incrementGuest(tvQuantity, view));
                    // Confirming sends the number shown in the stepper, which the plus and minus
                    // handlers keep equal to guestQuantity.
                    btnClaim.setOnClickListener(view -> confirmGuestCount(item, selection, tvQuantity, stepperDialog, view));
                    ivClose.setOnClickListener(new ClickListenerWrapper(view -> dismissDialog(stepperDialog, view)));
                    stepperDialog.show();
                    // The dialog is 100 px narrower than the width from Utilities.getWidth and as
                    // tall as its content. The window layout is set after show.
                    stepperDialog.getWindow().setLayout(Utilities.getWidth(getContext()) - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
                    stepperDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    stepperDialog.getWindow().getDecorView().setBackground(ContextCompat.getDrawable(getContext(), DrawableRes.rounded_corner_for_dialog));

                } else {
                    viewModel.updateRsvp(item.getId(), selection, item.getGuestCount());
                }

            } else {
                viewModel.updateRsvp(item.getId(), selection, 0);
            }
        }
    }

    /**
     * Static so that it can serve as the close button's listener; the tapped view is not used.
     */
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Parses the displayed count and sends it with the chosen status, then closes the dialog. The
     * result comes back through onAttendeeAdded.
     */
    public final void confirmGuestCount(Content item, int selection, TextView textView, Dialog dialog, View view) {
        viewModel.updateRsvp(item.getId(), selection, Integer.parseInt(textView.getText().toString()));
        dialog.dismiss();
    }

    /**
     * The count never goes below 0; at 0 a tap does nothing.
     */
    public final void decrementGuest(TextView textView, View view) {
        if (guestQuantity > 0) {
            --guestQuantity;
            textView.setText(String.valueOf(guestQuantity));
        }
    }

    /**
     * The count stops at guestLimit; with a limit of 3 and a count of 3, a tap does nothing.
     */
    public final void incrementGuest(TextView textView, View view) {
        if (guestQuantity + 1 <= guestLimit) {
            ++guestQuantity;
            textView.setText(String.valueOf(guestQuantity));
        }
    }

    /**
     * Gives the no button its tinted, white-text selected look; bindRsvp calls it for status 0.
     */
    private void getColorStateAndText(TextView textView) throws Exception {
        textView.setBackgroundTintList(getContext().getResources().getColorStateList(ColorRes.event_no));
        textView.setTextColor(getContext().getResources().getColor(ColorRes.white));
    }

    @Override
    public Class<SocialFeedViewModel> getViewModelClass() {
        return SocialFeedViewModel.class;
    }

    @Override
    public void onDestroyView() {
        // Removes the receivers registered in initViews. They are registered again if the view is
        // recreated.
        broadcastManager.unregisterReceiver(contentUpdateReceiver);
        broadcastManager.unregisterReceiver(commentEditedReceiver);
        broadcastManager.unregisterReceiver(commentReplyUpdateReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // LocalBroadcastManager returns without effect for a receiver that is no longer
        // registered, so repeating the removal after onDestroyView is harmless. The bottom
        // navigation is shown again on the way out.
        broadcastManager.unregisterReceiver(contentUpdateReceiver);
        broadcastManager.unregisterReceiver(commentEditedReceiver);
        broadcastManager.unregisterReceiver(commentReplyUpdateReceiver);
        setBottomNavVisible(false);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean vis) {
        super.onHiddenChanged(vis);
    }

}
