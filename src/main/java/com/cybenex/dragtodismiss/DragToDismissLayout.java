/*
 * Inflates a media row into a RelativeLayout and lets the user drag its image container around
 * freely by touch. The background fades as the container moves vertically away from the screen
 * center, which is computed once in initView. When the finger lifts past a threshold,
 * DragListener.onDismiss is called; otherwise the container snaps back and the background returns
 * to full opacity.
 */
package com.cybenex.dragtodismiss;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import resources.IdRes;
import resources.LayoutRes;
import styling.ButtonStyler;

public class DragToDismissLayout extends RelativeLayout {

    /**
     * The gap between the container's position and the finger's raw position at ACTION_DOWN.
     * ACTION_MOVE adds it back so the container keeps its grip point instead of jumping under the
     * finger.
     */
    public float offsetX;
    public float offsetY;

    public DragListener dragListener;

    public DragToDismissLayout(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutRes.row_swipe_video, this, true);
        View background = view.findViewById(IdRes.root);
        View imageContainer = view.findViewById(IdRes.imageContainer);
        ImageView imageView = view.findViewById(IdRes.imageView);
        ImageView playCenterButton = (ImageView) view.findViewById(IdRes.playButton);
        // The background starts fully opaque.
        background.getBackground().setAlpha(255);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // On a 1080x2000 screen with a 200 px action bar, centerX is 540, centerY is 900 and
        // maxDistance is about 1049.6.
        centerX = displayMetrics.widthPixels / 2;
        centerY = (displayMetrics.heightPixels - ButtonStyler.getActionBarHeight(context)) / 2;
        maxDistance = Math.hypot(centerX, centerY);
        // The touch listener is set on the background, and the row views are captured for onTouch.
        background.setOnTouchListener((touchedView, motionEvent) -> {
            return onTouch(imageContainer, background, imageView, touchedView, motionEvent);
        });

    }

    public double centerY;
    public double centerX;
    public double maxDistance;
    public int alphaValue;

    /**
     * Scales by densityDpi/160; for example, 24 dp at 480 dpi gives 72 px.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / 160));
    }

    public final boolean onTouch(View imageContainer, View background, ImageView imageView, View view, MotionEvent event) {
        try {
            // Uses the container's position before this event's move is applied, so the fade lags
            // one event behind the finger.
            double containerCenterY = imageContainer.getY() + imageContainer.getHeight() / 2;
            imageContainer.getX();
            imageContainer.getWidth();

            // Fade the background the further the container is dragged from the vertical center
            alphaValue = (int) (255 * Math.hypot(0, centerY - containerCenterY)) / (int) maxDistance;

            // A distance of 400 px with a maxDistance of 1049 gives 102000/1049, which is 97, so
            // the opacity becomes 158. Values of 255 or more leave the alpha as it was. mutate
            // stops the drawable from sharing alpha state with other users.
            if (alphaValue < 255) {
                background.getBackground().mutate();
                background.getBackground().setAlpha(255 - alphaValue);
            }

            switch (event.getActionMasked()) {
                // Returning true on ACTION_DOWN is what keeps the later MOVE and UP events coming
                // to this listener.
                case MotionEvent.ACTION_DOWN: {
                    offsetX = imageContainer.getX() - event.getRawX();
                    offsetY = imageContainer.getY() - event.getRawY();
                    imageContainer.getY();
                    return true;
                }
                case MotionEvent.ACTION_MOVE:
                    // A zero-duration animation moves the container at once to the finger plus the
                    // stored offset.
                    imageContainer.animate()
                            .x(event.getRawX() + offsetX)
                            .y(event.getRawY() + offsetY)
                            .setDuration(0)
                            .start();
                    return true;

                case MotionEvent.ACTION_UP:
                    // The threshold of 150 out of 255 is about 59% of maxDistance, so with
                    // maxDistance 1049, release dismisses once the center is more than about 617
                    // px above or below the screen center.
                    if (alphaValue > 150) {
                        if (dragListener != null)
                            dragListener.onDismiss();
                        return false;
                    }
                    imageContainer.animate()
                            .x(0)
                            .y(0)
                            .setDuration(100)
                            .start();
                    background.getBackground().setAlpha(255);
                    // After break, the code below runs the same threshold check again, so
                    // ACTION_CANCEL also either dismisses or snaps back.
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    // Other actions, such as a second pointer, move nothing and report the event
                    // as not handled.
                    return false;
            }

            if (alphaValue > 150) {
                if (dragListener != null)
                    dragListener.onDismiss();
                return false;
            }
            imageContainer.animate()
                    .x(0)
                    .y(0)
                    .setDuration(100)
                    .start();
            background.getBackground().setAlpha(255);

            return false;
        } catch (Exception e){
            e.printStackTrace();
            // Exceptions are printed, and the event is still reported as handled.
            return true;
        }
    }

    /**
     * Reads the platform status_bar_height dimension and returns 0 when it is missing or not
     * taller than 24 dp.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result > dpToPx(24) ? result : 0;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Called when a drag is released past the fade threshold.
     */
    public interface DragListener {
        void onDismiss();
    }
}
