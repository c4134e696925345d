package adapters;

import android.view.View;

/** Media tiles of a content's detail screen; the host opens the viewer for a tapped tile. */
public final class MediaGridAdapter {

    private MediaGridAdapter() {
    }

    public interface OnMediaClickListener {

        /** The "+N" tile: open the whole list from this position. */
        void onMediaPageChanged(int position);

        void onMediaClick(int position, View view, String mediaUrl, int parentPosition, int scrollPosition);
    }
}
