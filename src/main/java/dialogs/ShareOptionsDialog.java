/*
 * A bottom sheet with two choices. Each choice marks the sheet as chosen, dismisses it, and then
 * tells the listener. onDismiss can therefore tell a choice from a plain close, and it reports
 * onShareDismissed only for the plain close.
 */
package dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybenex.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** Bottom sheet offering to share in a chat (internal) or to other apps (external). */
public class ShareOptionsDialog extends BottomSheetDialogFragment {

    public interface ShareOptionListener {
        void onShareInternal();

        void onShareExternal();

        void onShareDismissed();
    }

    /**
     * Kept only in this field, so a recreated sheet has none until setListener is called again,
     * and the taps then only close it.
     */
    private ShareOptionListener listener;
    /**
     * Set before dismiss, so the close that follows a choice doesn't also report onShareDismissed.
     */
    private boolean chosen;

    public static ShareOptionsDialog newInstance() {
        return new ShareOptionsDialog();
    }

    public void setListener(ShareOptionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share_options, container, false);
        view.findViewById(R.id.tvShareInternal).setOnClickListener(v -> {
            chosen = true;
            // dismiss comes before the callback, so the sheet is already closing when the listener
            // acts on the choice.
            dismiss();
            if (listener != null) {
                listener.onShareInternal();
            }
        });
        view.findViewById(R.id.tvShareExternal).setOnClickListener(v -> {
            chosen = true;
            dismiss();
            if (listener != null) {
                listener.onShareExternal();
            }
        });
        return view;
    }

    /** Closing the sheet without choosing reports a dismissal. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only closes without a choice, such as swiping down or tapping outside, reach the
        // listener here.
        if (!chosen && listener != null) {
            listener.onShareDismissed();
        }
    }
}
