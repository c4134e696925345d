package wg;

import android.util.Patterns;

import java.util.regex.Matcher;

/** Finds web links in post text. */
public final class UrlMatcher {
    private UrlMatcher() {
    }

    public static Matcher match(CharSequence text) {
        return Patterns.WEB_URL.matcher(text);
    }
}
