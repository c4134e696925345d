/*
 * Binds channels from the host's own list and signals loading by storing a null entry in that same
 * list, so the host sees the null while the footer is up. getItemViewType turns a null entry into
 * a footer row, which is a bare ProgressBar. Every other entry becomes a single-choice
 * CheckedTextView whose checked and enabled state come from the channel. A tap reports the channel
 * and its current position.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.base.model.SocialChannelModel;

import java.util.List;

/** Channel picker rows: one checked name per channel; a null entry at the end is the loading footer. */
public class SocialChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told of a tap on an enabled channel. */
    public interface SocialChannelSelectListener {
        void onChannelSelected(SocialChannelModel channel, int position);
    }

    private static final int TYPE_CHANNEL = 0;
    private static final int TYPE_FOOTER = 1;

    private final Activity activity;
    private final List<SocialChannelModel> channels;
    private final SocialChannelSelectListener listener;

    public SocialChannelAdapter(Activity activity, List<SocialChannelModel> channels, SocialChannelSelectListener listener) {
        this.activity = activity;
        this.channels = channels;
        this.listener = listener;
    }

    /**
     * Appends the null marker at the end of the list and notifies its index, which is the size
     * minus one after the add.
     */
    public void addLoadingFooter() {
        channels.add(null);
        notifyItemInserted(channels.size() - 1);
    }

    public void removeLoadingFooter() {
        // Removes only a trailing null, so calling it when no footer is shown, or on an empty
        // list, does nothing.
        int last = channels.size() - 1;
        if (last >= 0 && channels.get(last) == null) {
            channels.remove(last);
            notifyItemRemoved(last);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return channels.get(position) == null ? TYPE_FOOTER : TYPE_CHANNEL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = viewType == TYPE_FOOTER ? new ProgressBar(activity)
                : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SocialChannelModel channel = channels.get(position);
        // Footer rows hold no channel to bind.
        if (channel == null) {
            return;
        }
        CheckedTextView name = (CheckedTextView) holder.itemView;
        name.setText(channel.getName());
        name.setChecked(channel.isSelected());
        // A disabled channel gets a disabled view, and Android does not deliver touch clicks to a
        // disabled view.
        name.setEnabled(!channel.isDisabled());
        name.setOnClickListener(v -> listener.onChannelSelected(channel, holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }
}
