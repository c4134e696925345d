package contentscreens;

import android.os.Bundle;

import com.cybenex.R;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

import screens.TitleScreenFragment;

/**
 * Plain screen of a menu item opened from a deep link, titled with the item's title.
 */
public class DeepLinkMenuFragment extends TitleScreenFragment {

    public static DeepLinkMenuFragment newInstance(AppMenu menu, Integer origin) {
        Bundle arguments = new Bundle();
        arguments.putString("extra_label", menu.getTitle());
        arguments.putInt("extra_origin", origin);
        DeepLinkMenuFragment fragment = new DeepLinkMenuFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return argumentOr("extra_label", R.string.v2_title_menu);
    }
}
