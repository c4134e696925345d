package com.cybenex.notifications.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;

import com.cybenex.app.model.AppReferral;
import com.cybenex.dashboard.newmodels.menumodels.AppMenu;

/** Grid of a campaign's actions; the host opens the menu item or referral an action points to. */
public class ActionGridView extends GridLayout {

    public ActionGridView(Context context) {
        super(context);
    }

    public ActionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ActionListener {

        void openMenuItem(AppMenu appMenuItem);

        void openReferral(AppReferral appReferral);
    }
}
