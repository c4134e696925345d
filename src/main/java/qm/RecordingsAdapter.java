/*
 * Shows each recording URL as a numbered row built in code, with the row whose URL equals
 * playingUrl in bold. A tap makes that row's URL the playing one, redraws all rows so the bold
 * moves, and then tells the listener. The adapter stores the caller's list itself rather than a
 * copy, so later changes to that list need a notify call before the rows show them.
 */
package qm;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;

import java.util.ArrayList;
import java.util.List;

/** The recordings of a finished live event, one row each; the one playing is shown in bold. */
public class RecordingsAdapter extends RecyclerView.Adapter<RecordingsAdapter.RecordingHolder> {

    /**
     * Called with the tapped row's index and URL after the adapter has already marked that URL as
     * playing.
     */
    public interface RecordingClickListener {
        void onUrlSelected(int position, String selectedUrl);
    }

    private final RecordingClickListener listener;
    private final List<String> urls;
    /**
     * May be null or match no entry, and then no row is bold; after construction only a tap
     * changes it.
     */
    private String playingUrl;

    public RecordingsAdapter(RecordingClickListener listener, List<String> urls, String playingUrl) {
        this.listener = listener;
        this.urls = urls == null ? new ArrayList<>() : urls;
        this.playingUrl = playingUrl;
    }

    @Override
    public RecordingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // Converts 16dp to pixels for the screen density, e.g. 32 px at density 2.0, and uses it
        // on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecordingHolder(row);
    }

    @Override
    public void onBindViewHolder(RecordingHolder holder, int position) {
        String url = urls.get(position);
        TextView row = (TextView) holder.itemView;
        // Rows show a 1-based number instead of the URL, so position 0 reads as recording 1.
        row.setText(row.getContext().getString(R.string.m1_recording_number, position + 1));
        row.setTypeface(null, url.equals(playingUrl) ? Typeface.BOLD : Typeface.NORMAL);
        row.setOnClickListener(v -> {
            // The position is read at tap time because rows may have moved since binding; it is
            // NO_POSITION while the row is being removed, and the tap is then ignored.
            int index = holder.getBindingAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            playingUrl = urls.get(index);
            // Redraws every row because both the old bold row and the new one change; the listener
            // runs afterwards and sees the updated state.
            notifyDataSetChanged();
            listener.onUrlSelected(index, playingUrl);
        });
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    static class RecordingHolder extends RecyclerView.ViewHolder {
        RecordingHolder(TextView itemView) {
            super(itemView);
        }
    }
}
