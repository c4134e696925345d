/*
 * Builds its own views in code, a 72 dp UserProfileImageView above a centred name, and fills them
 * once from the stored UserData. It has no way to refresh them later.
 */
package com.cybenex.dashboard.customviews;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.base.model.UserData;
import com.cybenex.customview.UserProfileImageView;
import com.cybenex.preferences.NewPreferenceHelper;
import com.cybenex.util.Utilities;

/** Drawer header: the signed-in user's picture and name. */
public class ProfileView extends LinearLayout {

    public ProfileView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // All sizes go through dp, so the header scales with screen density.
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);

        UserProfileImageView image = new UserProfileImageView(context);
        addView(image, new LayoutParams(dp(72), dp(72)));
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setPadding(0, dp(8), 0, 0);
        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Read once at construction; with no stored user the image and name stay empty.
        UserData user = NewPreferenceHelper.getUserData(context);
        if (user != null) {
            // The result of Utilities.getName serves as the initials shown when the profile image
            // is missing.
            image.setImage(Utilities.getName(user.getFirstName(), user.getLastName()), user.getProfileImage());
            name.setText(Utilities.getUserName(user.getFirstName(), user.getLastName()));
        }
    }

    /**
     * Converts dp to pixels with the display density, rounded; e.g. 16 dp at density 2.75 gives 44
     * px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
