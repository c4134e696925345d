/*
 * Binds each reply row from the list the caller passes in; init must run before the first bind,
 * because binding uses the activity and the text listener. On its first bind, a reply builds its
 * spannable text, which is stored on the model and reused after that. Every click looks up the
 * row's position when the tap happens, so positions stay right after inserts or removals. A tap is
 * dropped when the row is no longer bound. The canLike and canComment flags only show or hide the
 * like and reply buttons.
 */
package app.comment.reply;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.content.new_models.CommentReplies;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.socialfeed.view.GiphyMediaView;
import com.cybenex.util.Utilities;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

import listeners.CommentMenuListener;
import mediapreview.MediaPreviewAdapter;
import replies.ReplyListener;

/**
 * The replies under a comment: author, text (or its translation), media tiles, GIF, like, reply and the menu. Each
 * tap goes to the action listener as onChildCommentAction(row, action) with the action's name ("onLikeChildComment",
 * "onReplyChildComment", "onMenuChildComment", "onTranslationChildComment", "onLikeCountChildComment",
 * "onViewMoreChildComment", "onGiphyChildComment", "onUser"); a media tile goes to the media listener from "isReply".
 */
public class CommentRepliesAdapter<T extends CommentReplies> extends RecyclerView.Adapter<CommentRepliesAdapter.ReplyHolder> {

    /**
     * Also sets the cut-off for the view-more link: 5 × 40 = 200 characters.
     */
    private static final int COLLAPSED_LINES = 5;

    private List<T> replyList = new ArrayList<>();
    private Activity activity;
    private ReplyListener actionListener;
    private CommentMenuListener mediaListener;
    private TextInteraction.TextInteractionListener textListener;
    private boolean canComment;
    private boolean canLike;

    /**
     * canComment and canLike are fixed here for every row. setData then shows the given list.
     */
    public void init(List<T> replies, Activity activity, ReplyListener actionListener, CommentMenuListener mediaListener,
                     TextInteraction.TextInteractionListener textListener, boolean canComment, boolean canLike) {
        this.activity = activity;
        this.actionListener = actionListener;
        this.mediaListener = mediaListener;
        this.textListener = textListener;
        this.canComment = canComment;
        this.canLike = canLike;
        setData(replies);
    }

    /** Shows these replies: the adapter keeps the caller's list, so later changes to it show on notify. */
    public void setData(List<T> data) {
        // A null list is accepted; getItemCount then reports 0.
        replyList = data;
        notifyDataSetChanged();
    }

    public void setActionListener(ReplyListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public ReplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReplyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(ReplyHolder holder, int position) {
        T reply = replyList.get(position);
        // The admin label wins over the user's name. A reply with no user gets an empty name.
        String name = reply.isPostedAsAdmin() ? activity.getString(R.string.admin_small)
                : reply.getUser() == null ? "" : Utilities.getUserName(reply.getUser().getFirstName(), reply.getUser().getLastName());
        // Admin posts and replies without a user get no profile image, only what is derived from
        // the name.
        holder.userImage.setImage(Utilities.getName(name, ""), reply.isPostedAsAdmin() || reply.getUser() == null ? null : reply.getUser().getProfileImage());
        holder.userName.setText(name);
        holder.userImage.setOnClickListener(v -> act(holder, "onUser"));
        holder.userName.setOnClickListener(v -> act(holder, "onUser"));

        // The text is built once and stored on the reply, so later binds reuse it.
        if (reply.getSpannable() == null) {
            reply.buildText(activity, reply.getText());
        }
        // The translation shows only when it is switched on and its text is not empty. Its
        // spannable is also built lazily and kept.
        boolean translated = reply.isShowingTranslation() && !TextUtils.isEmpty(reply.getTranslatedText());
        if (translated && reply.getTranslatedSpannable() == null) {
            reply.buildTranslatedText(activity, true);
        }
        holder.text.setText(translated ? reply.getTranslatedSpannable() : reply.getSpannable());
        // Hidden when the original text is empty, even if a translation exists.
        holder.text.setVisibility(TextUtils.isEmpty(reply.getText()) ? View.GONE : View.VISIBLE);
        holder.text.setMaxLines(reply.isViewMore() ? Integer.MAX_VALUE : COLLAPSED_LINES);
        // Uses character count in place of measured lines: collapsed text of 250 characters shows
        // the link, 150 does not.
        holder.viewMore.setVisibility(!reply.isViewMore() && reply.getText() != null && reply.getText().length() > COLLAPSED_LINES * 40
                ? View.VISIBLE : View.GONE);
        holder.viewMore.setOnClickListener(v -> act(holder, "onViewMoreChildComment"));
        holder.translate.setText(translated ? R.string.v1_see_original : R.string.v1_see_translation);
        holder.translate.setVisibility(TextUtils.isEmpty(reply.getText()) ? View.GONE : View.VISIBLE);
        // Passes whether the translation shows now, so the listener can switch to the other
        // version. Taps on a row being removed are ignored.
        holder.translate.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                textListener.onTextClicked(at, reply.isShowingTranslation());
            }
        });

        boolean hasMedia = reply.getMedia() != null && !reply.getMedia().isEmpty();
        holder.media.setVisibility(hasMedia ? View.VISIBLE : View.GONE);
        if (hasMedia) {
            // A new preview adapter on each bind carries this row's position and the "isReply"
            // source to the media listener.
            holder.media.setAdapter(new MediaPreviewAdapter(reply.getMedia(), activity, mediaListener, "isReply", position, 0));
        }
        boolean hasGif = reply.getGiphy() != null && !TextUtils.isEmpty(reply.getGiphy().getUrl());
        holder.giphy.setVisibility(hasGif ? View.VISIBLE : View.GONE);
        if (hasGif) {
            // The GIF callback's own arguments are ignored. The tap is reported through act like
            // the other actions.
            holder.giphy.bind(reply.getGiphy(), "child_comment", position, 0,
                    (label, row, index, view, url) -> act(holder, "onGiphyChildComment"), true);
        }

        holder.like.setText(reply.isLiked() ? R.string.liked : R.string.like);
        holder.like.setSelected(reply.isLiked());
        holder.like.setVisibility(canLike ? View.VISIBLE : View.GONE);
        holder.like.setOnClickListener(v -> act(holder, "onLikeChildComment"));
        // The plural form follows the like count, and the label is hidden at zero.
        holder.likeCount.setText(activity.getResources().getQuantityString(R.plurals.v1_reply_likes, reply.getLikeCount(), reply.getLikeCount()));
        holder.likeCount.setVisibility(reply.getLikeCount() > 0 ? View.VISIBLE : View.GONE);
        holder.likeCount.setOnClickListener(v -> act(holder, "onLikeCountChildComment"));
        holder.reply.setVisibility(canComment ? View.VISIBLE : View.GONE);
        holder.reply.setOnClickListener(v -> act(holder, "onReplyChildComment"));
        holder.menu.setOnClickListener(v -> act(holder, "onMenuChildComment"));
    }

    /**
     * getBindingAdapterPosition gives NO_POSITION while a row is being removed or rebound. Such
     * taps, and taps with no listener, are dropped.
     */
    private void act(ReplyHolder holder, String action) {
        int at = holder.getBindingAdapterPosition();
        if (at != RecyclerView.NO_POSITION && actionListener != null) {
            actionListener.onChildCommentAction(at, action);
        }
    }

    @Override
    public int getItemCount() {
        return replyList == null ? 0 : replyList.size();
    }

    static class ReplyHolder extends RecyclerView.ViewHolder {
        final UserProfileImageView userImage;
        final TextView userName;
        final TextView text;
        final TextView viewMore;
        final TextView translate;
        final RecyclerView media;
        final GiphyMediaView giphy;
        final TextView like;
        final TextView likeCount;
        final TextView reply;
        final ImageView menu;

        ReplyHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.ivReplyUser);
            userName = itemView.findViewById(R.id.tvReplyUser);
            text = itemView.findViewById(R.id.tvReplyText);
            viewMore = itemView.findViewById(R.id.tvReplyViewMore);
            translate = itemView.findViewById(R.id.tvReplyTranslate);
            media = itemView.findViewById(R.id.rvReplyMedia);
            // A wrapping flexbox layout lets media tiles flow onto new lines. It is set once per
            // holder, not per bind.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(itemView.getContext());
            layoutManager.setFlexWrap(FlexWrap.WRAP);
            media.setLayoutManager(layoutManager);
            giphy = itemView.findViewById(R.id.gphReply);
            like = itemView.findViewById(R.id.tvReplyLike);
            likeCount = itemView.findViewById(R.id.tvReplyLikeCount);
            reply = itemView.findViewById(R.id.tvReplyReply);
            menu = itemView.findViewById(R.id.ivReplyMenu);
        }
    }
}
