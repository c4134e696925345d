/*
 * Holds four colour strings for the toolbar and the selected tab bar; Gson fills each field from
 * the JSON key named in its SerializedName annotation.
 */
package com.cybenex.dashboard.newmodels.appstylemodels;

import com.google.gson.annotations.SerializedName;

/** The hub's colours for the app; each is "#RRGGBB" under the key the theme code reads. */
public class AppStyle {
    /**
     * The annotation, not the field name, decides the JSON key: renaming the Java field is
     * harmless, but changing this string stops the value from loading and leaves the field null.
     */
    @SerializedName("app_toolbar_background_color")
    private String toolbarBackgroundColor;
    @SerializedName("app_toolbar_foreground_color")
    private String toolbarForegroundColor;
    @SerializedName("app_tab_bar_selected_background_color")
    private String tabBarSelectedBackgroundColor;
    @SerializedName("app_tab_bar_selected_foreground_color")
    private String tabBarSelectedForegroundColor;

    /**
     * The colours are stored exactly as received; nothing here checks or parses them, so a
     * malformed value only fails where the theme code parses it.
     */
    public String getToolbarBackgroundColor() {
        return toolbarBackgroundColor;
    }

    public void setToolbarBackgroundColor(String toolbarBackgroundColor) {
        this.toolbarBackgroundColor = toolbarBackgroundColor;
    }

    public String getToolbarForegroundColor() {
        return toolbarForegroundColor;
    }

    public void setToolbarForegroundColor(String toolbarForegroundColor) {
        this.toolbarForegroundColor = toolbarForegroundColor;
    }

    public String getTabBarSelectedBackgroundColor() {
        return tabBarSelectedBackgroundColor;
    }

    public void setTabBarSelectedBackgroundColor(String tabBarSelectedBackgroundColor) {
        this.tabBarSelectedBackgroundColor = tabBarSelectedBackgroundColor;
    }

    public String getTabBarSelectedForegroundColor() {
        return tabBarSelectedForegroundColor;
    }

    public void setTabBarSelectedForegroundColor(String tabBarSelectedForegroundColor) {
        this.tabBarSelectedForegroundColor = tabBarSelectedForegroundColor;
    }
}
