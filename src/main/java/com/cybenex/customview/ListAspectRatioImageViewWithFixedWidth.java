/*
 * Image view that takes the width its parent offers and derives its height from the current
 * drawable's intrinsic proportions. Without a drawable, or with one whose intrinsic sizes are not
 * positive, it measures normally.
 */
package com.cybenex.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** Takes the width it is given and a height that keeps its picture's proportions. */
public class ListAspectRatioImageViewWithFixedWidth extends AppCompatImageView {

    public ListAspectRatioImageViewWithFixedWidth(Context context) {
        super(context);
    }

    public ListAspectRatioImageViewWithFixedWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListAspectRatioImageViewWithFixedWidth(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Drawables such as colours report -1 for their intrinsic sizes, so they take this
        // fallback.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic that multiplies first: width 1000 with a 400×300 picture gives
        // 1000*300/400 = 750.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
