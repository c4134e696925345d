/*
 * Turns an AppMenu into its screen. Each screen gets the menu title under "extra_label", and the
 * menu type chooses the fragment. The my-documents screen also gets the signed-in user's id, read
 * from the stored preferences through the application instance. Any other type throws, so callers
 * must check the type before calling create.
 */
package appmenu;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.cybenex.base.HENetworkApp;
import com.cybenex.base.model.UserData;
import com.cybenex.contentdocument.globaldocument.fragment.GeneralDocumentFragment;
import com.cybenex.contentdocument.globaldocument.fragment.PersonalDocumentFragment;
import com.cybenex.dashboard.fragments.OrgChartFragment;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

/** The screen of a menu item of the "menu fragment" types: 3 shared documents, 4 my documents, 11 org chart. */
public final class MenuFragmentFactory {

    public static final int TYPE_DOCUMENTS = 3;
    public static final int TYPE_MY_DOCUMENTS = 4;
    public static final int TYPE_ORG_CHART = 11;

    private MenuFragmentFactory() {
    }

    public static Fragment create(AppMenu menu) {
        Bundle extras = new Bundle();
        extras.putString("extra_label", menu.getTitle());
        // Only types 3, 4 and 11 are handled; type 5, for example, reaches the default branch and
        // throws.
        switch (menu.getMenuType()) {
            case TYPE_DOCUMENTS:
                return GeneralDocumentFragment.Companion.newInstance(extras);
            case TYPE_MY_DOCUMENTS:
                // The signed-in user's own documents.
                UserData user = NewPreferenceHelper.getUserData(HENetworkApp.getInstance());
                // When no user is stored, the id is left out and the fragment receives only the
                // label.
                if (user != null) {
                    extras.putInt("extra_user_id", user.getId());
                }
                return PersonalDocumentFragment.Companion.newInstance(extras);
            case TYPE_ORG_CHART:
                return OrgChartFragment.newInstance(extras);
            default:
                // The message carries the type, for example "No menu screen for menu type 7".
                throw new IllegalArgumentException("No menu screen for menu type " + menu.getMenuType());
        }
    }
}
