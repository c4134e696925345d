/*
 * Round profile picture. setImage builds an InitialsDrawable from the trimmed initials; with no
 * URL it shows that drawable directly, and otherwise it passes it to Glide as the placeholder and
 * error image of a circle-cropped load. The nested drawable paints a grey disc across the smaller
 * bound and centres bold white text sized from the disc's radius.
 */
package com.cybenex.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/** Round profile picture; without a picture it shows the initials it is given on a grey disc. */
public class UserProfileImageView extends AppCompatImageView {

    public UserProfileImageView(Context context) {
        super(context);
    }

    public UserProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserProfileImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the picture at imageUrl, or the initials when there is none or while it loads. */
    public void setImage(String initials, String imageUrl) {
        // A null name becomes an empty string, which draws the grey disc with no text.
        Drawable placeholder = new InitialsDrawable(initials == null ? "" : initials.trim());
        if (TextUtils.isEmpty(imageUrl)) {
            // Cancels any earlier Glide load into this view, so a late result cannot replace the
            // initials.
            Glide.with(this).clear(this);
            setImageDrawable(placeholder);
        } else {
            Glide.with(this).load(imageUrl).circleCrop().placeholder(placeholder).error(placeholder).into(this);
        }
    }

    /** A filled circle with centred text. */
    static class InitialsDrawable extends Drawable {

        private final String text;
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        InitialsDrawable(String text) {
            this.text = text;
            circlePaint.setColor(Color.parseColor("#9E9E9E"));
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setFakeBoldText(true);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // The disc fits the shorter side, so non-square bounds still show a full circle.
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
            // The text is 0.8 of the radius; e.g. 72 px bounds give radius 36 and 28.8 px text.
            textPaint.setTextSize(radius * 0.8f);
            // ascent is negative and descent positive, so subtracting half their sum centres the
            // glyphs vertically on the disc's centre.
            float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            circlePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // The filter tints the disc only; the text keeps its white colour.
            circlePaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent, because the corners outside the circle stay transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
