/* Stand-in for androidx.recyclerview:recyclerview-selection, which no registry here serves: only the members the app calls. */
package androidx.recyclerview.selection;

import android.view.MotionEvent;

/** The list item (position and selection key) under a touch. */
public abstract class ItemDetailsLookup<K> {

    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    public abstract static class ItemDetails<K> {

        public abstract int getPosition();

        public abstract K getSelectionKey();
    }
}
