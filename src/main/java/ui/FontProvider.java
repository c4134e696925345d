package ui;

import android.content.Context;
import android.graphics.Typeface;

/** The app's regular and bold typefaces for spans drawn in text (names, links). */
public final class FontProvider {
    private static final FontProvider INSTANCE = new FontProvider();

    private FontProvider() {
    }

    public static FontProvider getInstance() {
        return INSTANCE;
    }

    public Typeface getRegular(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    public Typeface getBold(Context context) {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }
}
