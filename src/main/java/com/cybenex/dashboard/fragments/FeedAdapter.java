/*
 * RecyclerView adapter over a caller-owned list of UnifiedFeed items plus an optional trailing
 * footer row. Each row binds from its social post when it has one, otherwise from its content.
 * Taps reach FeedItemListener with action codes 8 for a post, 0 for a content and 3 for sharing a
 * content. addLoadingFooter and removeLoadingFooter toggle the footer and notify only its own
 * position just past the list; changes to the list itself are for the caller to notify.
 */
package com.cybenex.dashboard.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.content.new_models.Content;
import com.cybenex.dashboard.newmodels.UnifiedFeed;
import com.cybenex.socialfeed.models.socialfeeddetails.SocialFeedDataModel;

import java.util.List;

import listeners.FeedItemListener;

/**
 * Rows of a unified feed (search results): a social post (tap opens it, action 8) or a content
 * (tap opens it, action 0; the share icon shares it, action 3), and a spinner row while the next
 * page loads.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FEED = 0;
    private static final int TYPE_FOOTER = 1;

    private final FeedItemListener listener;
    private final List<UnifiedFeed> feeds;
    /**
     * True while the footer row is shown; the two footer methods check it, so repeated calls
     * notify nothing.
     */
    private boolean loadingFooter;

    public FeedAdapter(FeedItemListener listener, List<UnifiedFeed> feeds) {
        this.listener = listener;
        this.feeds = feeds;
    }

    public void addLoadingFooter() {
        if (!loadingFooter) {
            loadingFooter = true;
            // The footer sits at index feeds.size(); with 10 items it is inserted at position 10.
            notifyItemInserted(feeds.size());
        }
    }

    public void removeLoadingFooter() {
        if (loadingFooter) {
            loadingFooter = false;
            // Uses the list's current size as the footer index, so the list and its notifications
            // must be in step when this runs.
            notifyItemRemoved(feeds.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position past the last item is the footer.
        return position < feeds.size() ? TYPE_FEED : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            // An empty anonymous holder is enough, because the footer binds no data.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading_footer, parent, false)) {
            };
        }
        return new FeedHolder(inflater.inflate(R.layout.item_search_feed, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer holders stop here.
        if (!(viewHolder instanceof FeedHolder)) {
            return;
        }
        FeedHolder holder = (FeedHolder) viewHolder;
        UnifiedFeed feed = feeds.get(position);
        SocialFeedDataModel socialFeed = feed.getSocialFeed();
        Content content = feed.getContent();
        if (socialFeed != null) {
            // A post is titled with its author's full name, or with its label when it has no user.
            holder.title.setText(socialFeed.getUser() != null ? socialFeed.getUser().getFullName() : socialFeed.getLabel());
            holder.description.setText(socialFeed.getDescription());
            // Visibility is set in both branches because a holder can be recycled between post and
            // content rows.
            holder.share.setVisibility(View.GONE);
        } else if (content != null) {
            holder.title.setText(content.getTitle());
            holder.description.setText(content.getDescription());
            holder.share.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind, so it stays right
            // after inserts and removals; NO_POSITION means the row is on its way out.
            int at = holder.getBindingAdapterPosition();
            if (at == RecyclerView.NO_POSITION) {
                return;
            }
            UnifiedFeed tapped = feeds.get(at);
            if (tapped.getSocialFeed() != null) {
                listener.onItemAction(8, tapped.getSocialFeed(), at);
            } else if (tapped.getContent() != null) {
                listener.onItemAction(0, tapped.getContent(), at);
            }
        });
        holder.share.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            // Sharing works only for content rows; post rows also hide the icon.
            if (at != RecyclerView.NO_POSITION && feeds.get(at).getContent() != null) {
                listener.onItemAction(3, feeds.get(at).getContent(), at);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the footer only while the flag is set.
        return feeds.size() + (loadingFooter ? 1 : 0);
    }

    static class FeedHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final ImageView share;

        FeedHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvFeedTitle);
            description = itemView.findViewById(R.id.tvFeedDescription);
            share = itemView.findViewById(R.id.ivFeedShare);
        }
    }
}
