package theme;

import resources.ColorRes;

/** Colour resources of the content detail screen's theme: the author name and the navigation bar. */
public final class ThemeColors {
    private ThemeColors() {
    }

    public static final int usernamecolor = ColorRes.usernamecolor;
    public static final int blue_nav_bar_bg = ColorRes.blue_nav_bar_bg;
}
