/*
 * Draws a clickable span: updateDrawState picks the pressed or normal colour from a flag the
 * caller toggles with setPressed, sets underlining, and applies the typeface only if one was
 * given. Subclasses supply onClick.
 */
package span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** Clickable text in its own colour and typeface, drawn in another colour while pressed. */
public abstract class ClickableTextSpan extends ClickableSpan {

    private final int normalColor;
    private final int pressedColor;
    private final boolean underline;
    private final Typeface typeface;
    /**
     * Read only when the text is drawn, so the text must be redrawn after setPressed before the
     * new colour shows.
     */
    private boolean pressed;

    public ClickableTextSpan(int normalColor, int pressedColor, boolean underline, Typeface typeface) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.underline = underline;
        this.typeface = typeface;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(pressed ? pressedColor : normalColor);
        paint.setUnderlineText(underline);
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
