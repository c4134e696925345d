package utils;

/** Colour strings with an alpha part. */
public final class ColorHelper {

    private ColorHelper() {
    }

    /** "#AARRGGBB" from a two-digit hex alpha (e.g. "80") and a colour. */
    public static String withAlpha(String alphaHex, int color) {
        return String.format("#%s%06X", alphaHex, 0xFFFFFF & color);
    }
}
