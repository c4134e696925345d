/* Stand-in for androidx.recyclerview:recyclerview-selection, which no registry here serves: only the members the app calls. */
package androidx.recyclerview.selection;

/** Ready-made selection rules. */
public final class SelectionPredicates {

    private SelectionPredicates() {
    }

    /** Any number of any items may be selected. */
    public static <K> SelectionTracker.SelectionPredicate<K> createSelectAnything() {
        return new SelectionTracker.SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(K key, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSetStateAtPosition(int position, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSelectMultiple() {
                return true;
            }
        };
    }
}
