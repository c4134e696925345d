/*
 * A modal dialog built in code alone. The constructor creates the spinner and the message view, so
 * setWidget and setMessage can be called before the dialog is shown. onCreate then places the two
 * views side by side in a horizontal layout.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cybenex.hemediapicker.album.api.widget.Widget;

/** A small modal "working…" dialog: a spinner in the picker's toolbar colour and a message. */
public class LoadingDialog extends Dialog {

    private final ProgressBar progressBar;
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // Back presses and taps outside don't close it; whoever shows it must dismiss it.
        setCancelable(false);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        // 24 raw pixels, not dp, of left padding separate the text from the spinner.
        messageView.setPadding(24, 0, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, and this order keeps that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(progressBar);
        layout.addView(messageView);
        setContentView(layout);
    }

    /** Tints the spinner with the widget's toolbar colour. */
    public void setWidget(Widget widget) {
        // With a null widget the spinner keeps its default tint.
        if (widget != null) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(widget.getToolBarColor()));
        }
    }

    public void setMessage(int messageRes) {
        // Takes a string resource id, which setText resolves when called.
        messageView.setText(messageRes);
    }
}
