package mediapreview;

import android.content.Context;
import android.view.View;

import com.cybenex.dragtodismiss.MediaData;

import java.util.ArrayList;

import adapters.MediaAdapter;
import adapters.MediaGridAdapter;
import listeners.CommentMenuListener;

/**
 * The media tiles of a comment or reply (MediaAdapter's tiles) for a CommentMenuListener host: a tap reports where the
 * tiles are (from: "isComments", "isReply") with the tile and the positions; keeps its items for the viewer.
 */
public class MediaPreviewAdapter extends MediaAdapter {

    private final ArrayList<MediaData> items;

    public MediaPreviewAdapter(ArrayList<MediaData> items, Context context, CommentMenuListener listener, String from,
                               int parentPosition, int scrollPosition) {
        super(items, context, new MediaGridAdapter.OnMediaClickListener() {
            @Override
            public void onMediaPageChanged(int position) {
                listener.onMoreMediaClicked(position);
            }

            @Override
            public void onMediaClick(int position, View view, String mediaUrl, int parent, int scroll) {
                listener.onMediaClicked(position, view, from, parent, scroll);
            }
        }, from, parentPosition, scrollPosition);
        this.items = items;
    }

    public ArrayList<MediaData> getItems() {
        return items;
    }
}
