/*
 * Shows a list of OptionItem entries in a RecyclerView, either as list rows or as grid cells, and
 * reports taps by each item's tag. getItemViewType turns displayMode into view type 1 (list) or 0
 * (grid). onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts
 * back by the same type code. It then fills the title and icon and wires a click that forwards the
 * item's tag to the registered listener.
 */
package app.mediapicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import resources.IdRes;
import resources.LayoutRes;

public class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, read by position for binding, click tags and the item count; the constructor
     * keeps the caller's list itself, not a copy.
     */
    public ArrayList<OptionItem> items;
    /**
     * Sets the view type of every row: LIST gives type 1, and any other value, including null,
     * gives type 0, the grid layout.
     */
    public MediaPicker.ViewMode displayMode;

    /**
     * Receives the tag of a tapped item; while it is null, taps do nothing.
     */
    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(String tag);
    }

    public Context context;

    public OptionAdapter(Context context, ArrayList<OptionItem> items) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            // viewType comes from getItemViewType, so 1 means list rows and every other value
            // falls through to the grid layout.
            switch (viewType) {
                case 1: {

                    // Selected list mode
                    View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_bottom_sheet_list, parent, false);

                    return new ListHolder(view);
                }

                default: {

                    // Selected grid mode
                    View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_bottom_sheet, parent, false);

                    return new GridHolder(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when inflation or holder construction has thrown and the exception has been
        // printed.
        return null;
    }

    @Override
    public int getItemViewType(int position) {

        if (displayMode == MediaPicker.ViewMode.LIST) return 1;

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder == null) return;

        if (holder.getItemViewType() == 1) {

            // The cast holds because type 1 is only ever built as a ListHolder in
            // onCreateViewHolder.
            ListHolder listHolder = (ListHolder) holder;

            ListHolder.getTitle(listHolder).setText(items.get(position).getTitle());
            ListHolder.getIcon(listHolder).setImageResource(items.get(position).getIconRes());

            // SRC_IN keeps the icon's shape and alpha but paints it solid black; grid icons get no
            // tint.
            ListHolder.getIcon(listHolder).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

            // The click listener is set again on every bind, so a recycled row reports the item it
            // now shows.
            listHolder.itemView.setOnClickListener(v -> {
                onListItemClick(position, v);
            });

            return;
        }

        GridHolder gridHolder = (GridHolder) holder;

        // Appending an empty string makes a null title show as the text "null".
        GridHolder.getTitle(gridHolder).setText(items.get(position).getTitle() + "");
        GridHolder.getIcon(gridHolder).setImageResource(items.get(position).getIconRes());

        gridHolder.itemView.setOnClickListener(v -> {
            onGridItemClick(position, v);
        });


    }

    /**
     * Both click paths report only the tag of the item at the bound position; the clicked view is
     * not read.
     */
    private void onListItemClick(int position, View clickedView) {

        if (listener != null) {
            listener.onItemClick(items.get(position).getTag());
        }
    }

    private void onGridItemClick(int position, View clickedView) {

        if (listener != null) {
            listener.onItemClick(items.get(position).getTag());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class GridHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title;

        public GridHolder(View view) {
            super(view);

            // The grid layout's icon id is icon, while ListHolder looks up ivIcon in the list
            // layout.
            title = view.findViewById(IdRes.tvTitle);
            icon = view.findViewById(IdRes.icon);
        }

        public static ImageView getIcon(GridHolder holder) {
            return holder.icon;
        }

        public static TextView getTitle(GridHolder holder) {
            return holder.title;
        }

    }

    public class ListHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ConstraintLayout container;
        public ImageView icon;

        public ListHolder(View view) {
            super(view);

            title = view.findViewById(IdRes.tvTitle);
            container = view.findViewById(IdRes.clParent);
            icon = view.findViewById(IdRes.ivIcon);
        }

        public static ImageView getIcon(ListHolder holder) {
            return holder.icon;
        }

        public static TextView getTitle(ListHolder holder) {
            return holder.title;
        }

    }
}
