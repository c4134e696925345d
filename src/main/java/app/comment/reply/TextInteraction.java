package app.comment.reply;

/** Taps on a comment's read-more text (TranslatedReadMoreTextView). */
public final class TextInteraction {

    private TextInteraction() {
    }

    /** id: the text view's id (or a row index); status: for an expand, whether the full text already showed; for a tap, whether the translation shows. */
    public interface TextInteractionListener {

        void onTextExpanded(int id, boolean status);

        default void onTextClicked(int id, boolean status) {
        }
    }
}
