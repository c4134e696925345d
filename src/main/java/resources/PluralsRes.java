package resources;

/** Plurals resources of the app: each field is the R value of the same name. */
public final class PluralsRes {
    private PluralsRes() {
    }

    public static final int album_check_image_limit = com.cybenex.R.plurals.album_check_image_limit;
    public static final int attachment_limit_title = com.cybenex.R.plurals.attachment_limit_title;
    public static final int attachment_limit_toast = com.cybenex.R.plurals.attachment_limit_toast;
    public static final int plurals_comment = com.cybenex.R.plurals.plurals_comment;
    public static final int plurals_with_guest = com.cybenex.R.plurals.plurals_with_guest;
}
