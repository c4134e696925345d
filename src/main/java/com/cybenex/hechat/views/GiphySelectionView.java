/*
 * Builds its layout in code: a single-line EditText above a fixed-height, three-column
 * RecyclerView backed by GifAdapter. Each text change reschedules a search after a pause, and show
 * starts a load at once. load reads the key and queries trending or search with the trimmed text,
 * then onLoaded pushes the result list to the adapter on the UI thread. requestCount tags each
 * request so that only the reply to the newest one is shown.
 */
package com.cybenex.hechat.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cybenex.R;
import com.cybenex.preferences.NewPreferenceHelper;
import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.LangType;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.giphy.sdk.core.network.response.ListMediaResponse;

import java.util.ArrayList;
import java.util.List;

import giphy.GiphyFetcher;
import mentions.MentionListener;

/**
 * An inline GIF picker: a search field over a grid of Giphy GIFs (trending until something is typed). A tapped
 * GIF goes to the listener with the label the picker was shown with, and the picker closes. Giphy is asked with
 * the "giphy_api_key" setting; without one the grid stays empty.
 */
public class GiphySelectionView extends LinearLayout {

    /**
     * Each request asks for 24 items at offset 0, so only the first page of results is ever
     * fetched.
     */
    private static final int PAGE_SIZE = 24;
    /**
     * The pause after the last keystroke before a search runs.
     */
    private static final long SEARCH_DELAY_MS = 400;

    private final EditText searchField;
    private final GifAdapter adapter = new GifAdapter();
    private MentionListener listener;
    private String label;
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel the pending search.
     */
    private final Runnable search = this::load;
    /**
     * Volatile so a read on another thread sees the latest number written by load.
     */
    private volatile int requestCount;

    public GiphySelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        searchField = new EditText(context);
        searchField.setHint(R.string.v1_search_gifs);
        searchField.setSingleLine(true);
        addView(searchField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        RecyclerView grid = new RecyclerView(context);
        grid.setLayoutManager(new GridLayoutManager(context, 3));
        grid.setAdapter(adapter);
        // The grid is 220 dp converted to pixels by screen density; at density 2.0 that is 440 px.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (220 * getResources().getDisplayMetrics().density)));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancels any pending search before posting a new one, so typing "cat" quickly
                // runs one load 400 ms after the last key instead of three loads.
                removeCallbacks(search);
                postDelayed(search, SEARCH_DELAY_MS);
            }
        });
    }

    public void setGiphySelectionListener(MentionListener listener) {
        this.listener = listener;
    }

    /** Opens the picker for the given use ("social", "child_comment", ...), which comes back with the pick. */
    public void show(String label) {
        this.label = label;
        setVisibility(VISIBLE);
        // Loads at once, without the typing delay.
        load();
    }

    /** Hands a GIF to the listener, as a tap on its tile does, and closes the picker. */
    public void select(Media media) {
        // The picker is hidden before the listener is told, and the label passed on is the one
        // from the latest show call.
        setVisibility(GONE);
        if (listener != null) {
            listener.onGiphySelected(label, media);
        }
    }

    private void load() {
        // Each call takes a new number, and a reply is used only if no later load has started
        // since, so a slow trending reply cannot overwrite a newer search. The no-key path also
        // bumps the counter, which discards any reply still in flight.
        final int request = ++requestCount;
        String apiKey = NewPreferenceHelper.getString(getContext(), GiphyFetcher.KEY_GIPHY_API_KEY);
        if (TextUtils.isEmpty(apiKey)) {
            adapter.setItems(new ArrayList<>());
            return;
        }
        // Whitespace-only text trims to empty and falls back to trending.
        String query = searchField.getText().toString().trim();
        // A new client is built for every load, using the current key setting.
        GPHApiClient client = new GPHApiClient(apiKey);
        if (query.isEmpty()) {
            // Trending and search both use the pg13 rating; search also fixes the language to
            // English.
            client.trending(MediaType.gif, PAGE_SIZE, 0, RatingType.pg13, (response, error) -> {
                if (request == requestCount) onLoaded(response, error);
            });
        } else {
            client.search(query, MediaType.gif, PAGE_SIZE, 0, RatingType.pg13, LangType.english, (response, error) -> {
                if (request == requestCount) onLoaded(response, error);
            });
        }
    }

    private void onLoaded(ListMediaResponse response, Throwable error) {
        // An error, a null response or null data all give an empty list, which clears the grid
        // instead of leaving old tiles.
        List<Media> items = error == null && response != null && response.getData() != null
                ? response.getData() : new ArrayList<>();
        // post runs the adapter update on the view's UI thread, whatever thread the Giphy callback
        // arrived on.
        post(() -> adapter.setItems(items));
    }

    private class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Media> items = new ArrayList<>();

        void setItems(List<Media> media) {
            // Replaces the whole list and redraws every tile; nothing is merged with earlier
            // results.
            items.clear();
            items.addAll(media);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView tile = new ImageView(parent.getContext());
            tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each tile fills its column's width and is 90 dp tall, center-cropped.
            tile.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (90 * parent.getResources().getDisplayMetrics().density)));
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the tile.
            return new RecyclerView.ViewHolder(tile) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Media media = items.get(position);
            // Prefers the fixed-height rendition and falls back to the original; when both are
            // missing, null is handed to Glide.
            Image image = media.getImages().getFixedHeight() != null
                    ? media.getImages().getFixedHeight() : media.getImages().getOriginal();
            ImageView tile = (ImageView) holder.itemView;
            Glide.with(tile).load(image == null ? null : image.getGifUrl()).into(tile);
            // The click listener is set again on every bind, so a recycled tile always selects the
            // media it currently shows.
            tile.setOnClickListener(view -> select(media));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
