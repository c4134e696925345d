package listeners;

import android.util.Log;
import android.view.View;

/** Click listener that hands the click to another one and logs what it throws instead of crashing. */
public class ClickListenerWrapper implements View.OnClickListener {

    private final View.OnClickListener listener;

    public ClickListenerWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        try {
            listener.onClick(view);
        } catch (Exception e) {
            Log.e("ClickListenerWrapper", "click failed", e);
        }
    }
}
