package utils;

import android.content.res.Resources;

import java.util.Locale;

/** Locales of the device. */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** The device's language setting, whatever language the app itself is showing. */
    public static Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }
}
