package com.cybenex.dashboard.newmodels.menumodels;

/** One entry of the app's menu; one with a feature type is also a tab of the dashboard's bottom bar. */
public class AppMenu {
    private int menuId;
    private int menuType;
    private String title;
    private String icon;
    private Integer featureType;
    private MenuDeepLink deepLink;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public int getMenuType() {
        return menuType;
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** The bottom tab this menu opens (0 home ... 5 content feed), or null when it is no tab. */
    public Integer getFeatureType() {
        return featureType;
    }

    public void setFeatureType(Integer featureType) {
        this.featureType = featureType;
    }

    public MenuDeepLink getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(MenuDeepLink deepLink) {
        this.deepLink = deepLink;
    }
}
