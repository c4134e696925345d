/*
 * Builds the channel row in code as a horizontal LinearLayout: a square icon, a title that takes
 * the remaining width, and a smaller arrow image. Callers set the title and icon, and they show or
 * hide the icon and the arrow for each screen.
 */
package com.cybenex.socialfeed.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.customview.UserProfileImageView;

/** The "post in" channel row of the post editor: the channel's icon (or initials), its name and a next arrow. */
public class CustomSocialChannelView extends LinearLayout {

    private final UserProfileImageView iconView;
    private final TextView titleView;
    private final ImageView nextView;

    public CustomSocialChannelView(Context context) {
        this(context, null);
    }

    public CustomSocialChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 32 dp converted to pixels. For example, at density 2.0 the icon is 64 px square, the
        // title has 16 px padding on each side and the arrow is 32 px square.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        iconView = new UserProfileImageView(context);
        addView(iconView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setPadding(size / 4, 0, size / 4, 0);
        // Zero width with weight 1 lets the title fill the space between icon and arrow, which
        // keeps the arrow at the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        nextView = new ImageView(context);
        nextView.setImageResource(android.R.drawable.ic_media_play);
        addView(nextView, new LayoutParams(size / 2, size / 2));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The channel's image, or its initials when the url is empty. */
    public void setIcon(String initials, String imageUrl) {
        // Made visible again here because an earlier setIvIconVisibility call may have hidden the
        // icon.
        iconView.setVisibility(VISIBLE);
        iconView.setImage(initials, imageUrl);
    }

    public void setIvIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public void setNextButtonVisibility(int visibility) {
        nextView.setVisibility(visibility);
    }
}
