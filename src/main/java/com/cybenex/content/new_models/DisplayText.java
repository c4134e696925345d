/*
 * Turns raw post or comment text into a styled SpannableStringBuilder. Mentions whose names really
 * appear at their stated offsets are bolded, then web addresses become link spans.
 */
package com.cybenex.content.new_models;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.util.Linkify;

import java.util.List;

/** Builds the shown text of a post or comment: web links made clickable, mentioned names in bold. */
public final class DisplayText {

    private DisplayText() {
    }

    /**
     * Null text becomes an empty builder. All mentions are skipped when withMentions is false or
     * the list is null.
     */
    public static SpannableStringBuilder build(String text, List<MentionedUser> mentions, boolean withMentions) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (withMentions && mentions != null) {
            for (MentionedUser mention : mentions) {
                String name = mention.getDisplayName();
                int start = mention.getPosition();
                int end = start + name.length();
                // Bolds only a name that fits inside the text and matches the characters there.
                // For example, "Ana Li" at position 4 needs a text of at least 10 characters whose
                // characters 4 to 9 read "Ana Li". Otherwise the mention is skipped without error.
                if (start >= 0 && end <= builder.length() && builder.subSequence(start, end).toString().equals(name)) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Runs after bolding, on the finished text. It adds URL spans for web addresses and leaves
        // the bold spans in place.
        Linkify.addLinks(builder, Linkify.WEB_URLS);
        return builder;
    }
}
