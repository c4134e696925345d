/*
 * Binds display models to rows through a plain ViewHolder and looks up the name, status and
 * options views on each bind. While footer is set, one footer row follows the displays. The list
 * may be null until setItems runs; displayCount treats that as zero rows, so only the footer could
 * show.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.display.model.DisplayListModel;

import java.util.List;

/**
 * The displays of a hub: name and login state per row, a tap opens the display, the options mark
 * its options. The footer (a spinner after the last row) shows while more pages load.
 */
public class DisplayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(DisplayListModel display);

        void onOptionsClick(int position, DisplayListModel display);
    }

    private static final int TYPE_DISPLAY = 0;
    private static final int TYPE_FOOTER = 1;

    private final OnItemClickListener listener;
    private List<DisplayListModel> items;
    /**
     * While set, one row past the displays is counted as the footer.
     */
    private boolean footer;

    public DisplayListAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The list is shared, not copied: the screen changes it and tells the adapter. */
    public void setItems(List<DisplayListModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addLoadingFooter() {
        if (!footer) {
            footer = true;
            // The footer's slot is right after the last display, at displayCount().
            notifyItemInserted(displayCount());
        }
    }

    public void removeLoadingFooter() {
        if (footer) {
            footer = false;
            notifyItemRemoved(displayCount());
        }
    }

    private int displayCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the displays is the footer.
        return position < displayCount() ? TYPE_DISPLAY : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_FOOTER ? R.layout.item_loading_footer : R.layout.item_display;
        // Both types share the plain holder; the type decides only which layout is inflated.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer rows have no fields to fill.
        if (getItemViewType(position) == TYPE_FOOTER) {
            return;
        }
        DisplayListModel display = items.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.tvDisplayName)).setText(display.getName());
        ((TextView) row.findViewById(R.id.tvDisplayStatus)).setText(statusText(display.getAuthStatus()));
        row.setOnClickListener(v -> listener.onItemClick(display));
        // The options tap sends the position read at tap time but the display captured at bind.
        row.findViewById(R.id.ivDisplayOptions).setOnClickListener(v -> listener.onOptionsClick(holder.getBindingAdapterPosition(), display));
    }

    /**
     * Maps the auth status to a string resource: AUTHENTICATED to logged in, NOT_AUTHENTICATED to
     * not authorised, and anything else, null included, to logged out.
     */
    public static int statusText(String authStatus) {
        if ("AUTHENTICATED".equals(authStatus)) {
            return R.string.c1_display_logged_in;
        } else if ("NOT_AUTHENTICATED".equals(authStatus)) {
            return R.string.c1_display_not_authorised;
        }
        return R.string.c1_display_logged_out;
    }

    @Override
    public int getItemCount() {
        return displayCount() + (footer ? 1 : 0);
    }
}
