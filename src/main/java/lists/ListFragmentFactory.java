package lists;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

import appmenu.MenuFragmentFactory;

/** The screen of a "list" menu item (type 8): the list of displays behind the menu's link. */
public final class ListFragmentFactory {

    /** Named by class name: it is shown here but comes into the build later. */
    public static final String AUTH_DISPLAY = "com.cybenex.display.fragments.AuthDisplayFragment";

    private ListFragmentFactory() {
    }

    public static Fragment create(AppMenu menu) {
        Bundle extras = new Bundle();
        extras.putString("extra_label", menu.getTitle());
        if (menu.getDeepLink() != null) {
            extras.putString("extra_url", menu.getDeepLink().getUrl());
        }
        return MenuFragmentFactory.byClassName(AUTH_DISPLAY, extras);
    }
}
