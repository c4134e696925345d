package lists;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cybenex.dashboard.newmodels.menumodels.AppMenu;
import com.cybenex.display.fragments.AuthDisplayFragment;

/** The screen of a "list" menu item (type 8): the list of displays behind the menu's link. */
public final class ListFragmentFactory {

    private ListFragmentFactory() {
    }

    public static Fragment create(AppMenu menu) {
        Bundle extras = new Bundle();
        extras.putString("extra_label", menu.getTitle());
        if (menu.getDeepLink() != null) {
            extras.putString("extra_url", menu.getDeepLink().getUrl());
        }
        return AuthDisplayFragment.newInstance(extras);
    }
}
