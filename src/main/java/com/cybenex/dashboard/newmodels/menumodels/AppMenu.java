package com.cybenex.dashboard.newmodels.menumodels;

/** One entry of the app's side menu. */
public class AppMenu {
    private int menuId;
    private int menuType;
    private String title;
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

    public MenuDeepLink getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(MenuDeepLink deepLink) {
        this.deepLink = deepLink;
    }
}
