// Stand-in for androidx.percentlayout (not served by any registry here): only what the app uses, a
// RelativeLayout it finds by id; percentage sizes are not rebuilt.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout; the percentage layout attributes of the library are not read. */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
