/*
 * Lists rewards from the caller's list, followed by an optional footer row. The footer's presence
 * lives in the loadingFooter flag, not in the list. getItemCount adds one for the footer, and
 * getItemViewType treats any position at or past the list's end as the footer, so the footer sits
 * at index rewards.size(). Reward rows bind title, description, an optional remaining count and,
 * when claimable, a Claim button. Both the button and the row report the reward at the current
 * adapter position.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.rewards.new_models.Reward;

import java.util.List;

/** Claimable rewards, one row each with a Claim button, and a spinner row while the next page loads. */
public class RewardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_REWARD = 0;
    private static final int TYPE_FOOTER = 1;

    public interface Listener {
        void onClaimClicked(Reward reward, int position);

        void onRewardClicked(Reward reward, int position);
    }

    private final Activity activity;
    private final List<Reward> rewards;
    private final Listener listener;
    private final boolean claimable;
    /**
     * True while the footer row is shown; both footer methods check it, so repeated calls notify
     * only once.
     */
    private boolean loadingFooter;

    /** claimable shows the Claim button on each row. */
    public RewardsAdapter(Activity activity, List<Reward> rewards, Listener listener, boolean claimable) {
        this.activity = activity;
        this.rewards = rewards;
        this.listener = listener;
        this.claimable = claimable;
    }

    /**
     * Uses the list's size at the moment of the call as the footer's index.
     */
    public void addLoadingFooter() {
        if (!loadingFooter) {
            loadingFooter = true;
            notifyItemInserted(rewards.size());
        }
    }

    /**
     * Must run before the next page is appended to rewards. The removal is notified at
     * rewards.size(), which is the footer's index only while the list still has its old length.
     */
    public void removeLoadingFooter() {
        if (loadingFooter) {
            loadingFooter = false;
            notifyItemRemoved(rewards.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last reward is the footer; with 10 rewards and the footer on, that
        // is position 10.
        return position < rewards.size() ? TYPE_REWARD : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading_footer, parent, false)) {
            };
        }
        return new RewardHolder(inflater.inflate(R.layout.item_reward, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer rows have nothing to bind.
        if (!(viewHolder instanceof RewardHolder)) {
            return;
        }
        RewardHolder holder = (RewardHolder) viewHolder;
        Reward reward = rewards.get(position);
        holder.title.setText(reward.getTitle());
        holder.description.setText(reward.getDescription());
        Integer remaining = reward.getRemainingQuantity();
        // A null remaining quantity hides the count line instead of showing a number.
        holder.remaining.setVisibility(remaining == null ? View.GONE : View.VISIBLE);
        if (remaining != null) {
            holder.remaining.setText(activity.getString(R.string.v1_rewards_remaining, remaining));
        }
        holder.claim.setVisibility(claimable ? View.VISIBLE : View.GONE);
        // Both listeners look up the reward by the position at tap time rather than the bound one.
        // They skip taps when the holder is no longer attached to the adapter.
        holder.claim.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                listener.onClaimClicked(rewards.get(at), at);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (at != RecyclerView.NO_POSITION) {
                listener.onRewardClicked(rewards.get(at), at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rewards.size() + (loadingFooter ? 1 : 0);
    }

    static class RewardHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;
        final TextView remaining;
        final Button claim;

        RewardHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvRewardTitle);
            description = itemView.findViewById(R.id.tvRewardDescription);
            remaining = itemView.findViewById(R.id.tvRewardRemaining);
            claim = itemView.findViewById(R.id.btnRewardClaim);
        }
    }
}
