/*
 * Fills and clears a horizontal card inflated from m1_url_preview with a link's title,
 * description, host and image; setData shows the card and clear hides it.
 */
package com.cybenex.socialfeed.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cybenex.R;

/** The card that shows the title, description and image of a link found in a post. */
public class UrlPreview extends LinearLayout {

    /**
     * Public and given no listener here, so the host attaches the close action itself.
     */
    public ImageView closeButton;
    private final ImageView imageView;
    private final TextView titleText;
    private final TextView descriptionText;
    private final TextView urlText;

    public UrlPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // attachToRoot true puts the layout's views inside this LinearLayout, and the findViewById
        // lookups below depend on that.
        LayoutInflater.from(context).inflate(R.layout.m1_url_preview, this, true);
        imageView = findViewById(R.id.m1_preview_image);
        titleText = findViewById(R.id.m1_preview_title);
        descriptionText = findViewById(R.id.m1_preview_description);
        urlText = findViewById(R.id.m1_preview_url);
        closeButton = findViewById(R.id.m1_preview_close);
    }

    /**
     * preview must be non-null. A missing description or image hides that view instead of leaving
     * an empty gap.
     */
    public void setData(com.cybenex.socialfeed.newmodels.UrlPreview preview) {
        titleText.setText(preview.getTitle());
        descriptionText.setText(preview.getDescription());
        descriptionText.setVisibility(TextUtils.isEmpty(preview.getDescription()) ? GONE : VISIBLE);
        // Shows only the host of the url. A null url, or one in which Uri finds no host, leaves
        // the text empty.
        urlText.setText(preview.getUrl() == null ? null : Uri.parse(preview.getUrl()).getHost());
        if (TextUtils.isEmpty(preview.getImage())) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            Glide.with(this).load(preview.getImage()).into(imageView);
        }
        setVisibility(VISIBLE);
    }

    public void clear() {
        titleText.setText(null);
        descriptionText.setText(null);
        urlText.setText(null);
        // Only the drawable is removed; the image view keeps its visibility until the next setData
        // sets it.
        imageView.setImageDrawable(null);
        setVisibility(GONE);
    }
}
