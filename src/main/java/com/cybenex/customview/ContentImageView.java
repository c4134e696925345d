/*
 * Image view that measures like a plain image view until it has a positive aspect ratio. After
 * that it takes the width offered by its parent less widthPadding, sets height to width /
 * aspectRatio and caps that at maxHeight when maxHeight is positive. loadImage hands the URL to
 * Glide, center-cropped on request, to fill this view. Both setters request a new layout so a new
 * size takes effect.
 */
package com.cybenex.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import android.graphics.drawable.Drawable;

/** Content picture whose height follows an aspect ratio (width / height) of its width less a padding. */
public class ContentImageView extends AppCompatImageView {

    private int widthPadding;
    private double aspectRatio;
    private int maxHeight = -1;

    public ContentImageView(Context context) {
        super(context);
    }

    public ContentImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWIDTH_PADDING(int widthPadding) {
        this.widthPadding = widthPadding;
        requestLayout();
    }

    /** maxHeight of -1 leaves the height unbounded. */
    public void setAspectRatio(double aspectRatio, int maxHeight) {
        this.aspectRatio = aspectRatio;
        this.maxHeight = maxHeight;
        requestLayout();
    }

    public void loadImage(String url, boolean centerCrop) {
        RequestBuilder<Drawable> request = Glide.with(this).load(url);
        if (centerCrop) {
            request = request.centerCrop();
        }
        request.into(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of zero or less, which is also the default, keeps standard measuring.
        if (aspectRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The spec's mode is ignored and its size is used as given, even under UNSPECIFIED.
        int width = MeasureSpec.getSize(widthMeasureSpec) - widthPadding;
        // E.g. an offered 1080 px, padding 40 and ratio 1.6 give width 1040 and height 650; a
        // maxHeight of 500 then cuts the height to 500.
        int height = (int) Math.round(width / aspectRatio);
        if (maxHeight > 0) {
            height = Math.min(height, maxHeight);
        }
        setMeasuredDimension(width, height);
    }
}
