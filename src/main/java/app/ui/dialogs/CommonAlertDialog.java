/*
 * Shows a modal alert whose title, description and two button labels come from a CommonAlertModel,
 * at the screen width less a fixed margin on each side. onCreate inflates the layout, sets the
 * window width, binds the views and hides the parts whose model text is empty. It then styles the
 * buttons and fills in the text, bolding and blackening the first occurrence of the model's bold
 * text within the description. Both buttons route to onClick, which reports the choice to the
 * listener before closing.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.cybenex.common.model.CommonAlertModel;

import com.cybenex.R;

import listeners.AlertActionListener;

import styling.ButtonStyler;

import utils.AppUtils;

/**
 * Dialog built from a CommonAlertModel. An empty title or empty button text hides that view. A
 * click on either button reports to the AlertActionListener and then closes the dialog.
 */
public class CommonAlertDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be non-null before either button is clicked, because onClick calls it without a check.
     */
    public AlertActionListener listener;
    public AppCompatButton okButton, cancelButton;
    public TextView titleView, descriptionView;
    public Context context;
    public CommonAlertModel model;

    public CommonAlertDialog(Context context, AlertActionListener listener,CommonAlertModel model) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.model=model;
    }

    /**
     * Converts a fixed 30dp to pixels using the display density, rounded to the nearest pixel. For
     * example, a density of 2.625 gives 78.75, which rounds to 79px.
     */
    public final int getMarginPx() {
        float dp = 30f;
        float density = getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Fixes the dialog width to the screen width minus the margin on both sides, and lets the
     * height follow the content. For example, a 1080px screen with 79px margins gives 1080 - 158 =
     * 922px. Does nothing if the dialog has no window.
     */
    public final void applyWindowLayout() {
        Window window = getWindow();
        if (window != null) {
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            window.setLayout(
                    screenWidth - (getMarginPx() * 2),
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }

    /**
     * Cancel gets only the primary colour, as its text colour, while OK is styled with both the
     * primary and secondary colours. The null checks let this run before the views are bound, in
     * which case it does nothing.
     */
    public void styleButtons() {
        if (cancelButton != null) {
            ButtonStyler.applyTextColor(cancelButton, ButtonStyler.getPrimaryColor(getContext()));
        }

        if (okButton != null) {
            ButtonStyler.styleButton(
                    okButton,
                    ButtonStyler.getPrimaryColor(getContext()),
                    ButtonStyler.getSecondaryColor(getContext())
            );

        }
    }

    @Override
    public void onClick(View view) {
        // Only the two button ids trigger a listener call; a click from any other view id just
        // closes the dialog.
        int id = view.getId();
        if (id == R.id.btnOk) {
            listener.onPositiveClick();
            dismiss();
        } else if (id == R.id.btnCancel) {
            listener.onNegativeClick();
            dismiss();
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_he_common_alert_dialogue);
        // Called after setContentView so the width applies to the window that now holds the
        // layout.
        applyWindowLayout();

        okButton = findViewById(R.id.btnOk);
        cancelButton = findViewById(R.id.btnCancel);
        titleView = findViewById(R.id.tvTitle);
        descriptionView = findViewById(R.id.tvDescription);
        if (model.getTitle().equalsIgnoreCase("")) {
            titleView.setVisibility(View.GONE);
        }
        if (model.getPositiveButtonText().equalsIgnoreCase("")) {
            okButton.setVisibility(View.GONE);
        }
        if (model.getNegativeButtonText().equalsIgnoreCase("")) {
            cancelButton.setVisibility(View.GONE);
        }
        styleButtons();
        titleView.setText(model.getTitle());
        // TextUtils.isEmpty treats both null and an empty string as no bold text, so in either
        // case the description is shown unstyled.
        if (!TextUtils.isEmpty(model.getBoldText())) {
            try {
                // If the bold text does not occur in the description, indexOf returns -1 and
                // setSpan throws for that negative start, so the catch falls back to the plain
                // description. Only the first occurrence is styled.
                int startIndex = model.getDescription().indexOf(model.getBoldText());

                SpannableString spannableString = new SpannableString(model.getDescription());

                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);

                // Apply bold style
                spannableString.setSpan(boldSpan, startIndex, startIndex + model.getBoldText().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Apply black color
                spannableString.setSpan(colorSpan, startIndex, startIndex + model.getBoldText().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                descriptionView.setText(spannableString);
            } catch (Exception e) {
                descriptionView.setText(model.getDescription());
            }
        } else {
            descriptionView.setText(model.getDescription());
        }
        // Only non-empty labels go through translation. An empty label is set as it is, and its
        // button was already hidden above.
        okButton.setText(!model.getPositiveButtonText().equalsIgnoreCase("") ? AppUtils.translate(model.getPositiveButtonText()) : model.getPositiveButtonText());
        cancelButton.setText(!model.getNegativeButtonText().equalsIgnoreCase("") ? AppUtils.translate(model.getNegativeButtonText()) : model.getNegativeButtonText());
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

}
