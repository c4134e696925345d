/*
 * Binds comment models to comment rows. It builds each comment's display text on the first bind
 * and picks the translated or the original text. Each row's expand flag lives in expandedStates,
 * keyed by position, and is handed to the row's text view along with that position. setComments
 * clears the flags together with the rows. Like and reply taps report the holder's position at tap
 * time. Only the first maxCommentCount comments are counted as items.
 */
package adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.content.new_models.Comment;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.socialfeed.view.TranslatedAndExpandableTextView;
import com.cybenex.util.Utilities;

import java.util.List;

import actions.CommentActionListener;
import listeners.CommentActionCallback;
import listeners.CommentLikeListener;
import listeners.CommentMenuListener;
import listeners.CommentTranslationListener;
import replies.ReplyListener;

/**
 * The comments under a post: author, text (cut, with view more and translate), like count with a
 * like toggle, and reply. At most maxCommentCount rows show. Taps go to the host's listeners with
 * the row's position; likes and replies only where the post allows them.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentHolder> {

    private final Activity activity;
    private final List<Comment> comments;
    private final CommentMenuListener menuListener;
    private final CommentLikeListener likeListener;
    private final CommentTranslationListener translationListener;
    private final CommentActionListener actionListener;
    private final ReplyListener replyListener;
    private final CommentActionCallback giphyListener;
    /**
     * Caps the rows shown: with 10 comments and a cap of 3, getItemCount returns 3.
     */
    private final int maxCommentCount;
    private final int maxLines;
    private final boolean expanded;
    private final int selectedPosition;
    private final boolean canComment;
    private final boolean canLike;
    /**
     * Expand flag per row position; a position with no entry reads as false.
     */
    private final SparseBooleanArray expandedStates = new SparseBooleanArray();

    /** expanded: texts start expanded; selectedPosition: the row shown highlighted (-1 none). */
    public CommentsAdapter(Activity activity, List<Comment> comments, CommentMenuListener menuListener,
                           CommentLikeListener likeListener, CommentTranslationListener translationListener,
                           CommentActionListener actionListener, ReplyListener replyListener,
                           CommentActionCallback giphyListener, int maxCommentCount, int maxLines, boolean expanded,
                           int selectedPosition, boolean canComment, boolean canLike) {
        this.activity = activity;
        this.comments = comments;
        this.menuListener = menuListener;
        this.likeListener = likeListener;
        this.translationListener = translationListener;
        this.actionListener = actionListener;
        this.replyListener = replyListener;
        this.giphyListener = giphyListener;
        this.maxCommentCount = maxCommentCount;
        this.maxLines = maxLines;
        this.expanded = expanded;
        this.selectedPosition = selectedPosition;
        this.canComment = canComment;
        this.canLike = canLike;
    }

    /** Replaces the rows and tells the host the list changed. */
    public void setComments(List<Comment> newComments) {
        // Clears and refills the list the adapter was given, so the caller's list object changes
        // too. If newComments were that same list, clear would empty it before addAll.
        comments.clear();
        comments.addAll(newComments);
        // Positions now point at different comments, so the old expand flags are dropped.
        expandedStates.clear();
        notifyDataSetChanged();
        actionListener.onCommentsUpdated();
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_v2_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentHolder holder, int position) {
        Comment comment = comments.get(position);
        // A comment with no user shows an empty name and passes a null image.
        String name = comment.getUser() == null ? "" : Utilities.getUserName(comment.getUser().getFirstName(), comment.getUser().getLastName());
        holder.userImage.setImage(Utilities.getName(name, ""), comment.getUser() == null ? null : comment.getUser().getProfileImage());
        holder.userName.setText(name);
        // The spannable is built on the first bind; once it is set, later binds skip the prepare
        // step.
        if (comment.getSpannable() == null) {
            comment.prepareDisplay(activity, true);
        }
        // The translation is used only when the toggle is on and the translated text is non-empty.
        // For example, the toggle on with an empty translation still shows the original.
        CharSequence text = comment.isShowingTranslation() && !TextUtils.isEmpty(comment.getTranslatedText())
                ? comment.getTranslatedSpannable() : comment.getSpannable();
        // With expanded set, a position without a true flag is marked true before the text view
        // reads the array. Without it, the array is left as it is.
        if (!expandedStates.get(position, false) && expanded) {
            expandedStates.put(position, true);
        }
        holder.text.setContent(text, expandedStates, position);
        holder.text.setViewMoreClickListener(translationListener);
        holder.text.setTranslateClickListener(translationListener, position, comment.isShowingTranslation());
        holder.text.setTranslateVisibility(comment.getTranslationVisibility());
        if (comment.isShowingTranslation()) {
            holder.text.showTranslatedLabel();
        } else {
            holder.text.showOriginalLabel();
        }
        // The quantity string picks the plural form by like count and then inserts that count.
        holder.likes.setText(activity.getResources().getQuantityString(R.plurals.v2_comment_likes, comment.getLikeCount(), comment.getLikeCount()));
        holder.likes.setSelected(comment.isLiked());
        holder.likes.setEnabled(canLike);
        // The position is read at tap time, so a row that moved since binding reports its current
        // place.
        holder.likes.setOnClickListener(v -> likeListener.onCommentLikeClicked(holder.getAdapterPosition()));
        holder.reply.setVisibility(canComment ? View.VISIBLE : View.GONE);
        // The reply gets the tap-time position together with the comment text captured at bind.
        holder.reply.setOnClickListener(v -> replyListener.onReplyClicked(holder.getAdapterPosition(), comment.getText()));
        // Set on every bind, so a recycled row drops the highlight unless it now sits at
        // selectedPosition.
        holder.itemView.setActivated(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return Math.min(comments.size(), maxCommentCount);
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        final UserProfileImageView userImage;
        final TextView userName;
        final TranslatedAndExpandableTextView text;
        final TextView likes;
        final TextView reply;

        CommentHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.ivCommentUser);
            userName = itemView.findViewById(R.id.tvCommentUser);
            text = itemView.findViewById(R.id.tvCommentText);
            likes = itemView.findViewById(R.id.tvCommentLikes);
            reply = itemView.findViewById(R.id.tvCommentReply);
        }
    }
}
