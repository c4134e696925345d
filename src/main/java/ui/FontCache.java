/*
 * Hands out two sans-serif typefaces, normal and bold, each made on its first request and then
 * returned from a field of the single shared instance.
 */
package ui;

import android.content.Context;
import android.graphics.Typeface;

/** The app's regular and bold typefaces, created once and shared. */
public final class FontCache {

    private static final FontCache INSTANCE = new FontCache();

    private Typeface regular;
    private Typeface bold;

    private FontCache() {
    }

    public static FontCache getInstance() {
        return INSTANCE;
    }

    public Typeface getRegularTypeface(Context context) {
        // Null until the first call, so every later call returns the same Typeface object.
        if (regular == null) {
            regular = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }
        return regular;
    }

    public Typeface getBoldTypeface(Context context) {
        if (bold == null) {
            bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        }
        return bold;
    }
}
