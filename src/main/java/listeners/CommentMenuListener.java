package listeners;

/** Actions chosen on a comment row ("onLikeChildComment", "onGiphyChildComment", ...). */
public interface CommentMenuListener {

    default void onCommentAction(int position, String action) {
    }

    default void onChildCommentAction(int replyIndex, String action) {
    }
}
