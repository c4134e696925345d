package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image as wide as its parent gives it and as high as its aspect ratio (width / height) asks. */
public class EventAspectRatioImage extends AppCompatImageView {
    private double aspectRatio;

    public EventAspectRatioImage(Context context) {
        super(context);
    }

    public EventAspectRatioImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) Math.round(width / aspectRatio));
        }
    }
}
