package com.cybenex.socialfeed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.R;

import listeners.CommentTranslationListener;
import spans.LinkTouchMovementMethod;

/**
 * A post's text, cut to a few lines with a "View more" / "View less" toggle, and a link that
 * switches between the original and the translation. The text's own spans (names, tags) stay
 * tappable. Expanded states are kept per list position in the caller's SparseBooleanArray.
 */
public class TranslatedAndExpandableTextView extends LinearLayout {

    static final int COLLAPSED_LINES = 4;

    private final TextView textView;
    private final TextView viewMoreText;
    private final TextView translateText;
    private CommentTranslationListener viewMoreListener;
    private CommentTranslationListener translateListener;
    private int translateId;
    private boolean showingTranslation;
    private boolean expanded;
    private SparseBooleanArray expandedStates;
    private int position;

    public TranslatedAndExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setId(R.id.v2_expandable_text);
        textView.setMovementMethod(new LinkTouchMovementMethod());
        viewMoreText = new TextView(context);
        viewMoreText.setId(R.id.v2_expandable_toggle);
        viewMoreText.setTextColor(getResources().getColor(R.color.blue_default));
        viewMoreText.setVisibility(GONE);
        translateText = new TextView(context);
        translateText.setId(R.id.v2_expandable_translate);
        translateText.setTextColor(getResources().getColor(R.color.blue_default));
        addView(textView);
        addView(viewMoreText);
        addView(translateText);
        viewMoreText.setOnClickListener(v -> {
            setExpandedFlag(!expanded);
            if (viewMoreListener != null) {
                viewMoreListener.onViewMoreClicked(position, expanded);
            }
        });
        translateText.setOnClickListener(v -> {
            if (translateListener != null) {
                translateListener.onTranslateClicked(translateId, showingTranslation);
            }
        });
    }

    public void setViewMoreClickListener(CommentTranslationListener listener) {
        this.viewMoreListener = listener;
    }

    /** id: what the listener is told was tapped (the row, or this view's id); translated: whether the translation shows now. */
    public void setTranslateClickListener(CommentTranslationListener listener, int id, boolean translated) {
        this.translateListener = listener;
        this.translateId = id;
        this.showingTranslation = translated;
    }

    /** Shows the text, expanded as its position was left in the states. */
    public void setContent(CharSequence content, SparseBooleanArray states, int position) {
        this.expandedStates = states;
        this.position = position;
        textView.setText(content);
        setExpandedFlag(states != null && states.get(position, false));
        textView.post(this::updateToggle);
    }

    public void setExpandedFlag(boolean expanded) {
        this.expanded = expanded;
        if (expandedStates != null) {
            expandedStates.put(position, expanded);
        }
        textView.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        viewMoreText.setText(expanded ? R.string.v2_view_less : R.string.v2_view_more);
        updateToggle();
    }

    public void collapse() {
        setExpandedFlag(false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setTranslateVisibility(int visibility) {
        translateText.setVisibility(visibility);
    }

    /** The translation shows: the link offers the original. */
    public void showTranslatedLabel() {
        showingTranslation = true;
        translateText.setText(R.string.v2_see_original);
    }

    /** The original shows: the link offers the translation. */
    public void showOriginalLabel() {
        showingTranslation = false;
        translateText.setText(R.string.v2_see_translation);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /** The toggle shows once the text is longer than the collapsed lines (or while it is expanded). */
    private void updateToggle() {
        boolean cut = textView.getLayout() != null && textView.getLayout().getLineCount() > COLLAPSED_LINES;
        viewMoreText.setVisibility(expanded || cut ? VISIBLE : GONE);
    }
}
