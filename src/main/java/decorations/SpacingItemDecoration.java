/*
 * Adds a fixed gap under each RecyclerView row, converting 8dp to pixels once, at construction,
 * from the display density.
 */
package decorations;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Puts 8dp of space below every list row. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingItemDecoration(Context context) {
        // Rounded to whole pixels; at density 2.75, 8 × 2.75 gives 22 px, and at 1.5 it gives 12
        // px.
        spacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Only the bottom offset is set, so the last row gets the gap too, and rows get no top or
        // side inset.
        outRect.bottom = spacing;
    }
}
