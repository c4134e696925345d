/*
 * Binds a list of leaderboard activities to rows that show a name and a points value. One flag,
 * fixed at construction, shows or removes the points view in every row. The adapter holds the
 * caller's list itself, not a copy, so the caller changes that list in place and calls refreshList
 * to redraw.
 */
package pp;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cybenex.R;
import com.cybenex.users.newmodels.LeaderboardActivityWithPointsModel;

import java.util.List;

/** Rows of LeaderboardPointsActivity: each activity's name and, unless hidden, the points it earns. */
public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.Holder> {

    private final Activity activity;
    private final List<LeaderboardActivityWithPointsModel> items;
    private final boolean showPoints;

    public LeaderboardAdapter(Activity activity, List<LeaderboardActivityWithPointsModel> items, Boolean showPoints) {
        this.activity = activity;
        this.items = items;
        // A null Boolean counts as false, so points stay hidden unless the caller passes true.
        this.showPoints = Boolean.TRUE.equals(showPoints);
    }

    public void refreshList() {
        // No per-item change positions are tracked, so every row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_leaderboard_activity_points, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LeaderboardActivityWithPointsModel item = items.get(position);
        holder.name.setText(item.getName());
        holder.points.setText(String.valueOf(item.getPoints()));
        // GONE rather than INVISIBLE, so a hidden points view takes no space in the row.
        holder.points.setVisibility(showPoints ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView points;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.leaderboardActivityName);
            points = view.findViewById(R.id.leaderboardActivityPoints);
        }
    }
}
