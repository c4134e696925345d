/*
 * Supplies a paged list fragment with a page source, an adapter and an empty-state text for public
 * posts. page fetches one offset's batch as a BaseModel-wrapped list. createAdapter builds a row
 * view over the item list it is handed. The adapter keeps that list and reads it on every bind and
 * count, so it shows whatever the list holds at that moment.
 */
package com.cybenex.publiccontent.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.base.BaseModel;
import com.cybenex.content.new_models.Content;
import com.cybenex.preferences.NewPreferenceHelper;

import java.util.List;

import api.ApiClient;
import fragments.PagedListFragment;
import io.reactivex.Observable;
import resources.AppConfig;

/**
 * Public news shown before sign-in: the hub's public posts (pub/content/posts, for the stored hub and language), page
 * by page, each by its title.
 */
public class PublicContentFragment extends PagedListFragment<Content> {

    @Override
    protected Observable<BaseModel<List<Content>>> page(int offset) {
        // Tenant and language are read from storage on each call, so a change between pages
        // applies from the next offset on. requireContext throws if the fragment is not attached.
        return ApiClient.getInstance().getPublicPostsList(offset, AppConfig.getTenant(requireContext()),
                NewPreferenceHelper.getLanguage(requireContext()));
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter(List<Content> items) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflates the platform's single-text row; attachToRoot is false because the
                // RecyclerView adds the row itself.
                View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass is enough when nothing
                // beyond itemView is cached.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            // Looks up text1 on every bind instead of caching it in the holder; a null title
            // leaves the row blank.
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(items.get(position).getTitle());
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
    }

    @Override
    protected String emptyText() {
        return getString(R.string.no_public_news);
    }
}
