package listeners;

/**
 * Taps on a translatable, expandable text (a post's description, a comment): its translate link
 * (position = the row, or the text view's id; translated = whether the translation shows now)
 * and its "view more" link.
 */
public interface CommentTranslationListener {

    default void onTranslateClicked(int position, boolean translated) {
    }

    default void onViewMoreClicked(int position, boolean expanded) {
    }
}
