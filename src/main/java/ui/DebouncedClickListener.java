package ui;

import android.view.View;

/** Passes a click on to its listener unless it follows an accepted click too closely (see ClickDebouncer). */
public class DebouncedClickListener implements View.OnClickListener {

    private final View.OnClickListener listener;

    public DebouncedClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        ClickDebouncer.getInstance().run(() -> listener.onClick(view));
    }
}
