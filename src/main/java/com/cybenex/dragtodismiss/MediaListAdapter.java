/*
 * RecyclerView adapter that shows a post's media as rows, each loading a preview with Glide and
 * showing a play icon for videos. The one optional ItemClickListener gets two kinds of calls: a
 * tap sends the item and its current position, and each row attached to the window reports its
 * position through onPositionChanged. The list is kept by reference, so a caller that changes it
 * must notify the adapter for the rows to follow.
 */
package com.cybenex.dragtodismiss;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cybenex.R;

import java.util.List;

/** Vertical list of a post's pictures and videos; a tap opens the item in the pager. */
public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.MediaHolder> {

    public interface ItemClickListener {
        void onPositionChanged(int position);

        void onItemClick(MediaData mediaFile, int position);
    }

    private final Activity activity;
    private final List<MediaData> mediaList;
    /**
     * Null until setItemClickListener is called; every callback checks for null first.
     */
    private ItemClickListener itemClickListener;

    /** posted tells whether the list is a post's media; the rows look the same either way. */
    public MediaListAdapter(Activity activity, List<MediaData> mediaList, boolean posted) {
        this.activity = activity;
        this.mediaList = mediaList;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaHolder(LayoutInflater.from(activity).inflate(R.layout.item_media_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, int position) {
        MediaData media = mediaList.get(position);
        // A video with a non-empty thumbnail shows the thumbnail; images and videos without one
        // load url.
        String preview = media.isVideo() && !TextUtils.isEmpty(media.getThumbnailUrl()) ? media.getThumbnailUrl() : media.getUrl();
        Glide.with(activity).load(preview).into(holder.image);
        holder.play.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind time, because rows can move
            // after binding; NO_POSITION means the row is not bound to a current position, and the
            // tap is then ignored.
            int at = holder.getBindingAdapterPosition();
            if (itemClickListener != null && at != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(mediaList.get(at), at);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(MediaHolder holder) {
        if (itemClickListener != null) {
            // The position is passed as it stands, which can be RecyclerView.NO_POSITION (-1).
            itemClickListener.onPositionChanged(holder.getBindingAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mediaList == null ? 0 : mediaList.size();
    }

    static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView play;

        /**
         * The two views are looked up once per holder and reused on every bind.
         */
        MediaHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivMedia);
            play = itemView.findViewById(R.id.ivPlay);
        }
    }
}
