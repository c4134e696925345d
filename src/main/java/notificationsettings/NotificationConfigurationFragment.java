package notificationsettings;

import android.os.Bundle;

import com.cybenex.R;

import screens.TitleScreenFragment;

/**
 * Plain notification settings screen, opened once notifications are allowed (permission screen,
 * first-login profile flow).
 */
public class NotificationConfigurationFragment extends TitleScreenFragment {

    public static NotificationConfigurationFragment newInstance(Bundle arguments) {
        NotificationConfigurationFragment fragment = new NotificationConfigurationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.title_notification_settings);
    }
}
