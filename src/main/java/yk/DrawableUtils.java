package yk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/** Tints icons with the toolbar's foreground colour. */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    /** A copy of the drawable resource tinted with the colour; shared instances keep their colour. */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        return tintDrawable(drawable.mutate(), color);
    }

    /** Tints the drawable in place and returns it. */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
