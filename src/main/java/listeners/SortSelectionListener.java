package listeners;

import com.cybenex.content.new_models.Comment;
import com.cybenex.content.new_models.Content;

/**
 * Taps on the cards of a content list (adapters.ContentAdapter). onItemAction types: 1 like the
 * content, 2 wish (comment on) it, 6 open its comments, 7 open its likes. onSocialAction names the
 * tap on the card's first comment: "onLikeParentComment", "onLikeCountComment",
 * "onReplyParentComment", "onCommentProfileClick", "onMenuParentComment".
 */
public interface SortSelectionListener {

    void onItemAction(int type, Object item, int position);

    void onSocialAction(Comment comment, String actionType, Object item, int position);

    void onContentSelected(Content content);

    void onContentLongClick(Content content);

    void onSocialFeedRefresh();

    void onPositionChanged(int position);
}
