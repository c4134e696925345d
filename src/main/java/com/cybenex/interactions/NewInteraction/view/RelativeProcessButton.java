/*
 * A clickable RelativeLayout holding a centered TextView and, on top of it, a centered
 * indeterminate ProgressBar that starts hidden. setProgressVisibility swaps between the two and
 * toggles enabled, and performClick refuses clicks while disabled. setColors paints a rounded
 * background and uses the text color for both the label and the spinner.
 */
package com.cybenex.interactions.NewInteraction.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Button that swaps its label for a spinner while its action runs. */
public class RelativeProcessButton extends RelativeLayout {

    private final TextView label;
    private final ProgressBar progress;

    public RelativeProcessButton(Context context) {
        this(context, null);
    }

    public RelativeProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.addRule(CENTER_IN_PARENT);
        addView(label, labelParams);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        // Stays GONE until setProgressVisibility(true), so at first only the label shows.
        progress.setVisibility(View.GONE);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.addRule(CENTER_IN_PARENT);
        addView(progress, progressParams);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public CharSequence getText() {
        return label.getText();
    }

    /** While the spinner shows, the label is hidden and taps are ignored. */
    public void setProgressVisibility(boolean visible) {
        progress.setVisibility(visible ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the label's size in the layout, so a wrap_content
        // button does not shrink while the spinner shows.
        label.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        setEnabled(!visible);
    }

    public void setColors(int backgroundColor, int textColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        // Converts 8 dp to pixels: at density 2.0 the radius is 16 px.
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(background);
        label.setTextColor(textColor);
        progress.setIndeterminateTintList(ColorStateList.valueOf(textColor));
    }

    @Override
    public boolean performClick() {
        // isEnabled() is checked first, so while disabled super.performClick() is never reached,
        // the click listener does not fire, and the method returns false.
        return isEnabled() && super.performClick();
    }
}
