package listeners;

/** Like taps on comments: a comment row of a list, or the one comment a screen shows. */
public interface CommentLikeListener {

    default void onCommentLikeClicked(int position) {
    }

    default void onCommentLike() {
    }
}
