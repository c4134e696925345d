package swipe;

/** A swipe handler on a list that reports each swipe movement to its listener. */
public interface SwipeCallback {

    void setOnSwipeListener(OnSwipeListener listener);

    interface OnSwipeListener {
        void onSwipe(SwipeCallback callback, int direction, float dX);
    }
}
