package swipe;

import androidx.recyclerview.widget.ItemTouchHelper;

import touch.ItemTouchCallback;

/** Attaches sideways item dragging to the callback's list and reports each movement to the swipe listener. */
public class SwipeTouchHelper extends ItemTouchHelper implements SwipeCallback {

    private OnSwipeListener onSwipeListener;

    public SwipeTouchHelper(ItemTouchCallback callback) {
        super(callback);
        callback.setMoveListener((direction, dX) -> {
            if (onSwipeListener != null) {
                onSwipeListener.onSwipe(this, direction, dX);
            }
        });
        attachToRecyclerView(callback.getRecyclerView());
    }

    @Override
    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }
}
