package wg;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A tappable span drawn in a link colour (user names and labels in a post header); the subclass says what a tap
 * does. The pressed colour is the one the tap highlight uses (LinkTouchMovementMethod selects the span while pressed,
 * so the text view's highlight shows it); the typeface, when given, replaces the text's own.
 */
public abstract class LinkSpan extends ClickableSpan {

    private final int textColor;
    private final int pressedColor;
    private final boolean underline;
    private final Typeface typeface;

    public LinkSpan(int textColor, int pressedColor, boolean underline) {
        this(textColor, pressedColor, underline, null);
    }

    public LinkSpan(int textColor, int pressedColor, boolean underline, Typeface typeface) {
        this.textColor = textColor;
        this.pressedColor = pressedColor;
        this.underline = underline;
        this.typeface = typeface;
    }

    public int getPressedColor() {
        return pressedColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(textColor);
        ds.setUnderlineText(underline);
        if (typeface != null) {
            ds.setTypeface(typeface);
        }
    }
}
