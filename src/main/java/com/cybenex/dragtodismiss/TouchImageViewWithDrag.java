/*
 * Combines pinch zoom and a vertical drag-to-close gesture on one image view. The
 * ScaleGestureDetector sees every touch event first and keeps the scale between 1 and MAX_SCALE
 * through the view's own scaleX and scaleY. While the image is zoomed past 1, or more than one
 * finger is down, the drag path is skipped. A drag runs only after initDragToDismiss has supplied
 * the view to move. It shifts that view by the raw vertical distance from touch-down and lowers
 * the root background's alpha in step, then finishDrag either reports a dismissal or animates back
 * and reports a cancel.
 */
package com.cybenex.dragtodismiss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/** Full-screen picture that zooms with two fingers and, when not zoomed, is dragged up or down to close. */
public class TouchImageViewWithDrag extends AppCompatImageView {

    /**
     * Upper bound of the zoom factor; the lower bound of 1 is fixed inside onScale.
     */
    private static final float MAX_SCALE = 4f;

    public interface DragListener {
        void onDragDismissed();

        void onDragCancelled();
    }

    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private View dragView;
    private View rootView;
    private DragListener dragListener;
    /**
     * Raw screen Y at touch-down; raw coordinates are used so that translating dragView during the
     * drag does not shift the reference point.
     */
    private float startY;
    private boolean dragging;

    public TouchImageViewWithDrag(Context context) {
        this(context, null);
    }

    public TouchImageViewWithDrag(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the running scale by this event's factor and clamps it to [1,
                // MAX_SCALE]; e.g. 3.5 × 1.2 = 4.2 becomes 4, and 1.1 × 0.8 = 0.88 becomes 1, so
                // the image never shrinks below its laid-out size.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    /** dragView moves with the finger; the background of root fades as it goes. */
    public void initDragToDismiss(View dragView, View root) {
        this.dragView = dragView;
        this.rootView = root;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Zoomed, multi-finger, or not set up: any drag in progress is snapped back with
        // finishDrag(0), which always takes the cancel branch because a zero distance never passes
        // the threshold.
        if (dragView == null || scale > 1f || event.getPointerCount() > 1) {
            if (dragging && dragView != null) {
                finishDrag(0);
            }
            dragging = false;
            // Every event is consumed, including ACTION_DOWN, so this view keeps receiving the
            // rest of the gesture.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                dragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Positive dy is downward and negative is upward; both directions move the
                    // view and fade the background alike.
                    float dy = event.getRawY() - startY;
                    dragView.setTranslationY(dy);
                    fadeBackground(Math.abs(dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    finishDrag(event.getRawY() - startY);
                }
                return true;
            default:
                return true;
        }
    }

    private void finishDrag(float dy) {
        // Dismisses only when the release point is more than a quarter of dragView's height away
        // in either direction; for a 2000 px view that means beyond 500 px. On dismissal the view
        // is left where it is, for the listener to handle.
        if (Math.abs(dy) > dragView.getHeight() / 4f && dy != 0) {
            if (dragListener != null) {
                dragListener.onDragDismissed();
            }
        } else {
            // Slides back over 200 ms while the background returns to full opacity at once.
            dragView.animate().translationY(0).setDuration(200).start();
            fadeBackground(0);
            if (dragListener != null) {
                dragListener.onDragCancelled();
            }
        }
    }

    private void fadeBackground(float distance) {
        if (rootView == null || rootView.getBackground() == null) {
            return;
        }
        // A floor of 1 keeps the division finite when the view has not been laid out and reports
        // height 0.
        float height = Math.max(1, dragView.getHeight());
        // Alpha falls linearly from 255 at no movement to 0 once the drag reaches the view's
        // height, and stays at 0 beyond that; e.g. 500 px on a 2000 px view gives 255 × 0.75 =
        // 191.
        int alpha = (int) (255 * Math.max(0f, 1f - distance / height));
        // mutate() gives this view its own drawable state, so the alpha change does not reach
        // other views sharing the same background resource.
        Drawable background = rootView.getBackground().mutate();
        background.setAlpha(alpha);
    }
}
