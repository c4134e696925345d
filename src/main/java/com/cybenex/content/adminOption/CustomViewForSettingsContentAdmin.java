/*
 * One labelled on/off row. The view only inflates the layout and exposes the label and switch.
 * Reacting to a change and reading the state are left to the host through getSettingsSwitch.
 */
package com.cybenex.content.adminOption;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.cybenex.R;

/** One on/off option of a post (featured, disable likes, show in home feed, ...): a label and a switch. */
public class CustomViewForSettingsContentAdmin extends LinearLayout {
    private TextView label;
    private SwitchCompat settingsSwitch;

    public CustomViewForSettingsContentAdmin(Context context) {
        super(context);
        init(context);
    }

    public CustomViewForSettingsContentAdmin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // HORIZONTAL puts the label and the switch side by side.
        inflate(context, R.layout.v3_view_setting_switch, this);
        label = findViewById(R.id.v3_setting_label);
        settingsSwitch = findViewById(R.id.v3_setting_switch);
    }

    public void setTitle(String title) {
        label.setText(title);
    }

    public TextView getTvLabel() {
        return label;
    }

    /**
     * Hosts attach their change listeners and read isChecked through this reference.
     */
    public SwitchCompat getSettingsSwitch() {
        return settingsSwitch;
    }

    /**
     * SwitchCompat calls its change listener when this changes the state, so a host listener also
     * runs when a saved value is loaded.
     */
    public void setChecboxSelected(boolean selected) {
        settingsSwitch.setChecked(selected);
    }
}
