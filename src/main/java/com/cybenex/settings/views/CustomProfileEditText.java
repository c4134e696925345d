package com.cybenex.settings.views;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.R;
import com.cybenex.users.newmodels.UserProfileAttribute;

/** A profile form field: label, text box and error line; android:inputType in the layout applies to the box. */
public class CustomProfileEditText extends LinearLayout {

    private final TextView labelView;
    private final EditText editText;
    private final TextView errorView;

    public CustomProfileEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        labelView = new TextView(context);
        editText = new EditText(context);
        errorView = new TextView(context);
        editText.setInputType(attrs == null ? InputType.TYPE_CLASS_TEXT
                : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "inputType", InputType.TYPE_CLASS_TEXT));
        errorView.setVisibility(GONE);
        addView(labelView);
        addView(editText);
        addView(errorView);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    /** Shows the attribute's label and value; a field that is not editable is shown disabled. */
    public void setData(UserProfileAttribute attribute) {
        labelView.setText(attribute.getLabel());
        editText.setHint(attribute.getHint());
        editText.setEnabled(attribute.isEditable());
        if (attribute.getValue() != null) {
            editText.setText(String.valueOf(attribute.getValue()));
        }
    }

    /** Shows the message under the box; null hides it. */
    public void setError(String message) {
        errorView.setText(message);
        errorView.setVisibility(message == null ? GONE : VISIBLE);
    }

    /** Marks the field as the one being edited (the label follows the box's focus). */
    public void updateFocusState(boolean focused) {
        labelView.setActivated(focused);
        editText.setActivated(focused);
    }

    /** A mandatory field must not be blank: otherwise "label is required" is shown and false returned. */
    public boolean validate(EditText input, boolean mandatory, String label) {
        if (mandatory && TextUtils.isEmpty(input.getText().toString().trim())) {
            setError(getContext().getString(R.string.label_is_required, label));
            return false;
        }
        setError(null);
        return true;
    }
}
