package textutils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** Colours every occurrence of a substring in a text (e.g. the "*" of a required field's label). */
public final class SpanHelper {
    private SpanHelper() {
    }

    public static SpannableString colorSubstring(CharSequence text, String part, int color) {
        SpannableString spannable = new SpannableString(text);
        String string = text.toString();
        int start = string.indexOf(part);
        while (start >= 0 && !part.isEmpty()) {
            spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = string.indexOf(part, start + part.length());
        }
        return spannable;
    }
}
