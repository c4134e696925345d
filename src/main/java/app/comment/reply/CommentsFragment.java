/*
 * PagedListFragment asks page(offset) for each page; only argument_id is read here, while the
 * other arguments are kept for other readers of the Bundle. Rows use CommentsAdapter with empty
 * listeners, so taps inside a row do nothing on this page.
 */
package app.comment.reply;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import java.util.List;

import adapters.CommentsAdapter;
import api.ApiClient;
import fragments.PagedListFragment;
import io.reactivex.Observable;
import listeners.CommentLikeListener;
import listeners.CommentTranslationListener;
import replies.ReplyListener;

/**
 * Comments page of the comments-and-likes screen: the item's comments (argument_id), newest first, page by page.
 */
public class CommentsFragment extends PagedListFragment<Comment> {

    /**
     * getValue gives the lowercase string used for the type.
     */
    public enum CommentType {
        Recognition("recognition");

        private final String value;

        CommentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * contentId is unboxed by putInt, so it must not be null.
     */
    public static CommentsFragment newInstance(Integer contentId, boolean canComment, boolean canViewComment, boolean canLike,
            String parentCommentId, String commentType, int contentType, String label, String imageUrl, String displayName,
            int notificationCommentId, int pageNumber, Content content, SocialFeedDataModel socialFeedData) {
        Bundle arguments = new Bundle();
        arguments.putInt("argument_id", contentId);
        arguments.putBoolean("extra_can_comment", canComment);
        arguments.putBoolean("extra_can_view_comment", canViewComment);
        arguments.putBoolean("extra_can_like", canLike);
        arguments.putString("extra_parent_comment_id", parentCommentId);
        arguments.putString("extra_comment_type", commentType);
        arguments.putInt("CONTENT_TYPE", contentType);
        arguments.putString("extra_label", label);
        arguments.putString("extra_image_url", imageUrl);
        arguments.putString("extra_display_name", displayName);
        arguments.putInt("notification_comment_id", notificationCommentId);
        arguments.putInt("page_number", pageNumber);
        arguments.putParcelable("extra_content", content);
        arguments.putParcelable("extra_social_feed", socialFeedData);
        CommentsFragment fragment = new CommentsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected Observable<BaseModel<List<Comment>>> page(int offset) {
        // The offset from PagedListFragment goes to the API unchanged.
        return ApiClient.getInstance().getFeedCommentsList(requireArguments().getInt("argument_id"), offset);
    }

    /** Rows show each comment's author, text and like count; replying and liking are done on the item's own screen. */
    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<Comment> items) {
        // Every listener here is empty or null, so likes, replies, media and GIF taps in a row
        // have no effect on this page.
        return new CommentsAdapter(requireActivity(), items, (position, view, url, mediaPosition, parentPosition) -> {
        }, new CommentLikeListener() {
        }, new CommentTranslationListener() {
        }, null, new ReplyListener() {
        }, (label, position, index, view, url) -> {
        }, Integer.MAX_VALUE, 5, false, -1, false, false);
    }

    @Override
    protected String emptyText() {
        // Shown by the paged list when the first page is empty.
        return getString(R.string.i17_no_comments);
    }
}
