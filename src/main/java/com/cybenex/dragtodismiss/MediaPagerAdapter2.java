/*
 * ViewPager adapter that builds one full-screen page per media item. A video gets a thumbnail page
 * whose play button starts VideoPlayerActivity with the video URL; an image gets a page loaded
 * from its URL, with a close button that finishes the activity through its transition. A tap
 * elsewhere on either kind of page goes to the optional DismissListener. Pages are added to the
 * container when created and removed in destroyItem, and the page view itself is the key object
 * that isViewFromObject compares.
 */
package com.cybenex.dragtodismiss;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.cybenex.R;
import com.cybenex.common.activities.VideoPlayerActivity;

import java.util.List;

/** One full-screen page per picture or video; a tap on a page asks the host to close. */
public class MediaPagerAdapter2 extends PagerAdapter {

    public interface DismissListener {
        void onDismiss();
    }

    private final Activity activity;
    private final List<MediaData> mediaList;
    /**
     * Optional; page taps do nothing while it is null.
     */
    private DismissListener dismissListener;

    /** feedId names the post the media belong to; pages do not need it. */
    public MediaPagerAdapter2(Activity activity, List<MediaData> mediaList, int feedId) {
        this.activity = activity;
        this.mediaList = mediaList;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Returns the same list the adapter was built with, not a copy.
     */
    public List<MediaData> getMediaList() {
        return mediaList;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MediaData media = mediaList.get(position);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View page;
        if (media.isVideo()) {
            page = inflater.inflate(R.layout.row_swipe_video, container, false);
            ImageView preview = page.findViewById(R.id.imageView);
            // Same fallback as MediaData.getImageUrl: the thumbnail when non-empty, else url.
            String thumbnail = !TextUtils.isEmpty(media.getThumbnailUrl()) ? media.getThumbnailUrl() : media.getUrl();
            Glide.with(activity).load(thumbnail).into(preview);
            // Launches with getVideoUrl rather than url, so a video item without videoUrl passes
            // null.
            page.findViewById(R.id.playButton).setOnClickListener(v -> VideoPlayerActivity.launch(activity, media.getVideoUrl()));
        } else {
            page = inflater.inflate(R.layout.row_image_chat, container, false);
            ImageView image = page.findViewById(R.id.imageViewOnSwipe);
            Glide.with(activity).load(media.getUrl()).into(image);
            // Only image pages get this close button.
            page.findViewById(R.id.ivClose).setOnClickListener(v -> activity.finishAfterTransition());
        }
        // The listener is read at tap time, so setting it after pages exist still takes effect.
        page.setOnClickListener(v -> {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
        // PagerAdapter expects instantiateItem to add the view itself; returning that same view
        // lets destroyItem and isViewFromObject match it by identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
