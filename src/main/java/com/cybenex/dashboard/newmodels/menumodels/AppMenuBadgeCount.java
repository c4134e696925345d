/*
 * Pairs a menu entry's id with the count shown on its badge; both are ints that default to 0.
 */
package com.cybenex.dashboard.newmodels.menumodels;

/** The badge count of one menu entry. */
public class AppMenuBadgeCount {
    private int menuId;
    private int count;

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
