/*
 * An optional email announcement for publishing. A switch shows or hides the subject and message
 * fields, and two getters return what was typed. The switch state only controls visibility. The
 * getters return the field text whatever the switch shows, so the host decides, from its own
 * reading of the layout's visibility or the switch, whether to send.
 */
package com.cybenex.content.adminOption;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import com.cybenex.R;

/** "Email on publish": a switch that opens emailPublishLayout with the subject and message to send. */
public class CustomViewForContentEmailPublishAdmin extends LinearLayout {
    /**
     * Left public so the host can read or set whether the email fields are shown.
     */
    public View emailPublishLayout;
    private SwitchCompat publishSwitch;
    private EditText subjectText;
    private EditText messageText;

    public CustomViewForContentEmailPublishAdmin(Context context) {
        super(context);
        init(context);
    }

    public CustomViewForContentEmailPublishAdmin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.v3_view_email_publish_admin, this);
        publishSwitch = findViewById(R.id.v3_email_switch);
        emailPublishLayout = findViewById(R.id.v3_email_layout);
        subjectText = findViewById(R.id.v3_email_subject);
        messageText = findViewById(R.id.v3_email_message);
        // The layout's first visibility comes from the XML; after that, each change of the switch
        // sets it to VISIBLE when checked and GONE otherwise.
        publishSwitch.setOnCheckedChangeListener((button, checked) -> emailPublishLayout.setVisibility(checked ? VISIBLE : GONE));
    }

    public void setNotiPublishTitle(String title) {
        publishSwitch.setText(title);
    }

    /**
     * Returns the current text even when the section is hidden. It is "" when nothing was typed.
     */
    public String getEmailSubjectText() {
        return subjectText.getText().toString();
    }

    public String getEmailMessageText() {
        return messageText.getText().toString();
    }
}
