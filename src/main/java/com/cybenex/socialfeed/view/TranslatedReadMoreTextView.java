package com.cybenex.socialfeed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.R;

import app.comment.reply.TextInteraction;
import spans.LinkTouchMovementMethod;

/**
 * A comment's text cut to a few lines with "Read more", and under it the link that switches between the
 * original and its translation ("See translation" / "See original", or the server's label). "Read more"
 * tells the expand listener; the link tells the text-click listener, with whether the translation shows.
 */
public class TranslatedReadMoreTextView extends LinearLayout {

    static final int COLLAPSED_LINES = 5;

    private final TextView textView;
    private final TextView readMoreText;
    private final TextView translateText;
    private boolean fullTextShown;
    private boolean showingTranslation;
    private String translationLabel;

    public TranslatedReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setId(R.id.v1_read_more_text);
        textView.setMovementMethod(new LinkTouchMovementMethod());
        readMoreText = new TextView(context);
        readMoreText.setText(R.string.v1_read_more);
        translateText = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(readMoreText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(translateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        applyLines();
        showOriginal();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        applyLines();
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /** "Read more" expands the text and tells the listener (status false: it was cut). */
    public void setOnExpandListener(TextInteraction.TextInteractionListener listener, int id, boolean status) {
        readMoreText.setOnClickListener(view -> {
            boolean wasShown = fullTextShown;
            setFullTextShown(true);
            listener.onTextExpanded(id, wasShown || status);
        });
    }

    /** The translate link tells the listener, with whether the translation shows now. */
    public void setOnTextClickListener(TextInteraction.TextInteractionListener listener, int id, boolean status) {
        translateText.setOnClickListener(view -> listener.onTextClicked(id, showingTranslation));
    }

    public void setFullTextShown(boolean shown) {
        fullTextShown = shown;
        applyLines();
    }

    public void setTranslationLabel(String label) {
        translationLabel = label;
        if (!showingTranslation) {
            showOriginal();
        }
    }

    /** The link now offers the original. */
    public void showTranslated() {
        showingTranslation = true;
        translateText.setText(R.string.v1_see_original);
        translateText.setVisibility(VISIBLE);
    }

    /** The link now offers the translation. */
    public void showOriginal() {
        showingTranslation = false;
        translateText.setText(TextUtils.isEmpty(translationLabel) ? getContext().getString(R.string.v1_see_translation) : translationLabel);
    }

    private void applyLines() {
        textView.setMaxLines(fullTextShown ? Integer.MAX_VALUE : COLLAPSED_LINES);
        textView.setEllipsize(fullTextShown ? null : TextUtils.TruncateAt.END);
        boolean longText = textView.getText() != null && textView.getText().toString().split("\n", -1).length > COLLAPSED_LINES
                || textView.getText() != null && textView.getText().length() > COLLAPSED_LINES * 40;
        readMoreText.setVisibility(!fullTextShown && longText ? View.VISIBLE : View.GONE);
    }
}
