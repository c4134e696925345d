/*
 * Gives the drawer screen the shared menu title string as its TitleScreenFragment title.
 */
package drawer;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain dashboard drawer menu screen.
 */
public class DrawerFragment extends TitleScreenFragment {

    @Override
    public String getScreenTitle() {
        return getString(R.string.v2_title_menu);
    }
}
