/*
 * Gives other packages one place to read the app's colour resource ids, with the fields kept in
 * alphabetical order by name.
 */
package resources;

/** Color resources of the app: each field is the R value of the same name. */
public final class ColorRes {
    /**
     * Private, so the class is never instantiated and only serves its static fields.
     */
    private ColorRes() {
    }

    /**
     * Each value is a resource id, not a colour; resolve it through a Context's resources, for
     * example ContextCompat.getColor, before painting with it.
     */
    public static final int black = com.cybenex.R.color.black;
    public static final int blue = com.cybenex.R.color.blue;
    /**
     * A field name must match the colour's name in the resources, because the R field follows it;
     * renaming a colour means changing the R reference here too, or the build fails.
     */
    public static final int blue_default = com.cybenex.R.color.blue_default;
    public static final int blue_nav_bar_bg = com.cybenex.R.color.blue_nav_bar_bg;
    public static final int blue_status_bar_bg = com.cybenex.R.color.blue_status_bar_bg;
    public static final int calendar_day = com.cybenex.R.color.calendar_day;
    public static final int dark_blue = com.cybenex.R.color.dark_blue;
    public static final int dialog_text_color = com.cybenex.R.color.dialog_text_color;
    public static final int event_btn = com.cybenex.R.color.event_btn;
    public static final int event_maybe = com.cybenex.R.color.event_maybe;
    public static final int event_no = com.cybenex.R.color.event_no;
    public static final int event_yes = com.cybenex.R.color.event_yes;
    public static final int form_approve = com.cybenex.R.color.form_approve;
    public static final int form_reject = com.cybenex.R.color.form_reject;
    public static final int live_darkblue = com.cybenex.R.color.live_darkblue;
    public static final int live_gray = com.cybenex.R.color.live_gray;
    public static final int public_blue = com.cybenex.R.color.public_blue;
    public static final int red = com.cybenex.R.color.red;
    public static final int social_feed_username_color = com.cybenex.R.color.social_feed_username_color;
    public static final int text_color = com.cybenex.R.color.text_color;
    public static final int text_color_medium_dark_grey = com.cybenex.R.color.text_color_medium_dark_grey;
    /**
     * The fields are read once, when the class is first used, so the ids stay fixed for the life
     * of the process.
     */
    public static final int transparent = com.cybenex.R.color.transparent;
    public static final int transparent_black_greetings = com.cybenex.R.color.transparent_black_greetings;
    public static final int usernamecolor = com.cybenex.R.color.usernamecolor;
    public static final int white = com.cybenex.R.color.white;
    public static final int white_50 = com.cybenex.R.color.white_50;
}
