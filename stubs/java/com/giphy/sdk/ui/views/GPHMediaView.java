/*
 * A stand-in for the Giphy UI SDK's GPHMediaView (com.giphy:ui, not served by any registry here), not a rebuild of it:
 * only the members the app calls. It shows the GIF of a Giphy core Media with Glide.
 */
package com.giphy.sdk.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.RenditionType;

public class GPHMediaView extends AppCompatImageView {

    public GPHMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundVisible(boolean visible) {
        setBackgroundColor(visible ? Color.LTGRAY : Color.TRANSPARENT);
    }

    /** Shows the media's GIF: its still frame for originalStill, the original animation otherwise. */
    public void setMedia(Media media, RenditionType renditionType, Drawable placeholder) {
        Image image = renditionType == RenditionType.originalStill
                ? media.getImages().getOriginalStill() : media.getImages().getOriginal();
        Glide.with(this).load(image.getGifUrl()).placeholder(placeholder).into(this);
    }
}
