/*
 * Shows at most four tiles from a longer media list. Binding loads each image with Glide, shows a
 * play icon on videos and sizes the tile through the Flexbox layout params: full width when only
 * one tile is shown, half width otherwise. When the list holds more than four items, the fourth
 * tile carries a "+N" count and a tap on it goes to onMediaPageChanged. Every other tap goes to
 * onMediaClick with the tile's URL and the two positions given at construction.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cybenex.R;
import com.cybenex.dragtodismiss.MediaData;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

/**
 * Up to four media tiles of a content (one full width, otherwise two a row); with more, the fourth
 * shows "+N" and opens the whole list.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.TileHolder> {

    /**
     * Cap on shown tiles; both getItemCount and the "+N" check use it, so the fourth tile
     * (position 3) is the only one that can carry the count.
     */
    private static final int MAX_TILES = 4;

    private final List<MediaData> mediaList;
    private final Context context;
    private final MediaGridAdapter.OnMediaClickListener listener;
    private final int parentPosition;
    private final int scrollPosition;

    /** from names the screen the tiles are on; parentPosition and scrollPosition go back with each click. */
    public MediaAdapter(List<MediaData> mediaList, Context context, MediaGridAdapter.OnMediaClickListener listener,
                        String from, int parentPosition, int scrollPosition) {
        this.mediaList = mediaList;
        this.context = context;
        this.listener = listener;
        this.parentPosition = parentPosition;
        this.scrollPosition = scrollPosition;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(context).inflate(R.layout.item_media_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(TileHolder holder, int position) {
        MediaData media = mediaList.get(position);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Flex basis is set only when a FlexboxLayoutManager laid out the item; under any other
        // layout manager the params are left alone.
        if (params instanceof FlexboxLayoutManager.LayoutParams) {
            ((FlexboxLayoutManager.LayoutParams) params).setFlexBasisPercent(getItemCount() == 1 ? 1f : 0.5f);
        }
        Glide.with(context).load(media.getUrl()).into(holder.image);
        holder.play.setVisibility(media.isVideo() ? View.VISIBLE : View.GONE);
        // Counts the items beyond the cap: with 6 media hidden is 2 and position 3 shows "+2".
        // With 4 or fewer media hidden is 0 or negative, so no tile gets the count.
        int hidden = mediaList.size() - MAX_TILES;
        boolean moreTile = hidden > 0 && position == MAX_TILES - 1;
        holder.more.setVisibility(moreTile ? View.VISIBLE : View.GONE);
        if (moreTile) {
            holder.more.setText(context.getString(R.string.v1_more_media, hidden));
        }
        // The position is read again at tap time because the bound position can go stale after
        // list changes, and taps while the holder has no adapter position are ignored. Whether the
        // tile is the "+N" tile was fixed at bind time.
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            if (moreTile) {
                listener.onMediaPageChanged(at);
            } else {
                listener.onMediaClick(at, v, mediaList.get(at).getUrl(), parentPosition, scrollPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaList == null ? 0 : Math.min(mediaList.size(), MAX_TILES);
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView play;
        final TextView more;

        TileHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivMediaTile);
            play = itemView.findViewById(R.id.ivPlay);
            more = itemView.findViewById(R.id.tvMoreMedia);
        }
    }
}
