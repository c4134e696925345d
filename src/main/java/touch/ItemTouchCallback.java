/*
 * Wraps another ItemTouchHelper.Callback so RecyclerView rows can be dragged left or right but are
 * never dismissed. A swipe threshold and escape velocity of Float.MAX_VALUE make every release
 * spring the row back. While the finger is still down, onChildDraw reports the side and offset to
 * the move listener. Reordering and swipe results still go to the delegate. SwipeTouchHelper sets
 * the listener and attaches itself to getRecyclerView().
 */
package touch;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** Lets list items be dragged sideways without ever being swiped away, reporting how far; other callbacks go to the delegate. */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /** Told the horizontal offset of the item being dragged. */
    public interface MoveListener {
        void onMoved(int direction, float dX);
    }

    private final RecyclerView recyclerView;
    private final ItemTouchHelper.Callback delegate;
    private MoveListener moveListener;

    public ItemTouchCallback(RecyclerView recyclerView, ItemTouchHelper.Callback delegate) {
        this.recyclerView = recyclerView;
        this.delegate = delegate;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // LEFT|RIGHT go into the swipe bits with no drag bits; OR-ing in the delegate's flags lets
        // it add reordering or other directions, but it cannot take sideways swipe away.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
                | delegate.getMovementFlags(recyclerView, viewHolder);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return delegate.onMove(recyclerView, viewHolder, target);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        delegate.onSwiped(viewHolder, direction);
    }

    /** Items are never swiped out: they spring back when let go. */
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        // With an unreachable fling speed, a fast flick cannot dismiss the row either.
        return Float.MAX_VALUE;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Reports only while the finger is down; the spring-back after release draws with
        // isCurrentlyActive false and is not reported. An offset of exactly 0 counts as RIGHT.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && isCurrentlyActive && moveListener != null) {
            moveListener.onMoved(dX >= 0 ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT, dX);
        }
    }
}
