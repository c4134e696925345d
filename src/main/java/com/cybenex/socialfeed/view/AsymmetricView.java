package com.cybenex.socialfeed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.dragtodismiss.MediaData;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.List;

import adapters.MediaAdapter;
import adapters.MediaGridAdapter;
import listeners.CommentMenuListener;

/**
 * The pictures and videos of a post as tiles of unequal size (one full width, otherwise two a row, "+N" on
 * the last when there are more); a tile tap goes to the host's onMediaClicked, "+N" to onMoreMediaClicked.
 */
public class AsymmetricView extends RecyclerView {

    public AsymmetricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(context);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        setLayoutManager(layoutManager);
        setNestedScrollingEnabled(false);
    }

    public void setMediaList(List<MediaData> mediaList, CommentMenuListener listener) {
        setAdapter(new MediaAdapter(mediaList, getContext(), new MediaGridAdapter.OnMediaClickListener() {
            @Override
            public void onMediaPageChanged(int position) {
                listener.onMoreMediaClicked(position);
            }

            @Override
            public void onMediaClick(int position, View view, String mediaUrl, int parentPosition, int scrollPosition) {
                listener.onMediaClicked(position, view, mediaUrl, parentPosition, scrollPosition);
            }
        }, "social", 0, 0));
    }
}
