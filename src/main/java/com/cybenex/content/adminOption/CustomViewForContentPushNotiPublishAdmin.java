/*
 * An optional push notification for publishing. It has a switch that shows or hides a single
 * message field, and a getter for the typed text. It mirrors the email view with one field less,
 * and the message stays readable whether or not the section is visible.
 */
package com.cybenex.content.adminOption;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.cybenex.R;

/** "Push notification on publish": a switch that opens publishLayout with the message to send. */
public class CustomViewForContentPushNotiPublishAdmin extends LinearLayout {
    public View publishLayout;
    private SwitchCompat publishSwitch;
    private EditText messageText;

    public CustomViewForContentPushNotiPublishAdmin(Context context) {
        super(context);
        init(context);
    }

    public CustomViewForContentPushNotiPublishAdmin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.c1_view_push_publish_admin, this);
        publishSwitch = findViewById(R.id.c1_publish_switch);
        publishLayout = findViewById(R.id.c1_publish_layout);
        messageText = findViewById(R.id.c1_publish_message);
        // A checked switch shows publishLayout and an unchecked one hides it with GONE, so the
        // hidden section takes no space.
        publishSwitch.setOnCheckedChangeListener((button, checked) -> publishLayout.setVisibility(checked ? VISIBLE : GONE));
    }

    public void setNotiPublishTitle(String title) {
        publishSwitch.setText(title);
    }

    /**
     * Reads the field as it stands, giving "" when it is empty and the text even while
     * publishLayout is hidden.
     */
    public String getEtNotiPublishMsgText() {
        return messageText.getText().toString();
    }
}
