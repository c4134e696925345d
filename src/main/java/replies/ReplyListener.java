package replies;

/**
 * Actions on a comment or its replies in a list: reply to it, tap a mention in it, and the named
 * actions a replies list reports ("onLikeChildComment", "onReplyChildComment", "onGiphyChildComment", ...).
 */
public interface ReplyListener {

    default void onReplyClicked(int position, String text) {
    }

    default void onMentionClicked(int position, String text) {
    }

    default void onCommentAction(int position, String action) {
    }

    default void onChildCommentAction(int replyIndex, String action) {
    }
}
