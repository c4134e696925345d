package app.comment.reply;

import android.os.Bundle;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import screens.TitleScreenFragment;

/**
 * Plain comments page of the comments-and-likes screen.
 */
public class CommentsFragment extends TitleScreenFragment {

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
    public String getScreenTitle() {
        return getString(R.string.v2_title_comments);
    }
}
