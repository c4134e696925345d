package com.cybenex.socialfeed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cybenex.socialfeed.models.GiphyMedia;

import listeners.CommentActionCallback;

/**
 * Shows the GIF of a post, comment or reply, as tall as its aspect ratio asks (within a cap); a tap goes to
 * the listener's onGiphyClicked with the label, positions and the GIF's url.
 */
public class GiphyMediaView extends FrameLayout {

    private static final int MAX_HEIGHT_DP = 250;
    private static final int COMPACT_MAX_HEIGHT_DP = 160;

    private final ImageView imageView;
    private GiphyMedia giphy;
    private boolean itemAvailable;
    private float aspectRatio;
    private boolean compact;

    public GiphyMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the GIF. label and the two positions come back with a tap. compact caps the height lower.
     */
    public void bind(GiphyMedia giphy, String label, int position, int parentPosition, CommentActionCallback listener,
                     boolean compact) {
        this.giphy = giphy;
        this.compact = compact;
        this.aspectRatio = giphy == null ? 0f : giphy.getAspectRatio();
        itemAvailable = giphy != null && giphy.getUrl() != null;
        if (itemAvailable) {
            Glide.with(this).load(giphy.getUrl()).into(imageView);
        } else {
            Glide.with(this).clear(imageView);
        }
        setOnClickListener(view -> {
            if (this.giphy != null && listener != null) {
                listener.onGiphyClicked(label, position, parentPosition, this, this.giphy.getUrl());
            }
        });
        requestLayout();
    }

    /** Whether a GIF is held (a composer's GIF slot is filled). */
    public boolean isItemAvailable() {
        return itemAvailable;
    }

    /** Marks the GIF slot filled or empty; emptying it also drops the shown GIF. */
    public void setItemAvailble(boolean available) {
        itemAvailable = available;
        if (!available) {
            giphy = null;
            Glide.with(this).clear(imageView);
        }
    }

    public GiphyMedia getGiphy() {
        return giphy;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (aspectRatio > 0 && width > 0) {
            float density = getResources().getDisplayMetrics().density;
            int cap = (int) ((compact ? COMPACT_MAX_HEIGHT_DP : MAX_HEIGHT_DP) * density);
            int height = Math.min((int) (width / aspectRatio), cap);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
