package listeners;

import com.cybenex.dashboard.newmodels.Sort;

/** Told which option of an option sheet was picked, or that the sheet was closed without a pick. */
public interface SocialListener {
    void onSortSelected(Sort sort, int position);

    /** The sheet was closed without a pick; nothing to do unless the listener says otherwise. */
    default void onDismiss() {
    }
}
