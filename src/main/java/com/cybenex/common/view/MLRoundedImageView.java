/*
 * Clips whatever the image view draws to a circle on each draw pass. The base class still handles
 * scaling and the drawable; this class only limits the visible area before drawing and lifts the
 * limit afterwards.
 */
package com.cybenex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** Image view whose picture is clipped to a circle. */
public class MLRoundedImageView extends AppCompatImageView {

    /**
     * Reused on every draw so that onDraw allocates nothing; it is reset first each time because
     * the view's size can change.
     */
    private final Path clip = new Path();

    public MLRoundedImageView(Context context) {
        super(context);
    }

    public MLRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clip.reset();
        // The circle is centred in the view, and its radius is half the shorter side; for example,
        // a 200 by 100 view gets centre (100, 50) and radius 50, so the sides are cut off.
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save and restore bracket the clip so that it does not carry over to anything the canvas
        // draws after this view.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
