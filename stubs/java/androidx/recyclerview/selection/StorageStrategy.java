/* Stand-in for androidx.recyclerview:recyclerview-selection, which no registry here serves: only the members the app calls. */
package androidx.recyclerview.selection;

import android.os.Parcelable;

/** How the selection keys are kept across configuration changes (the stand-in keeps them in memory only). */
public final class StorageStrategy<K> {

    private final Class<K> type;

    private StorageStrategy(Class<K> type) {
        this.type = type;
    }

    public static <K extends Parcelable> StorageStrategy<K> createParcelableStorage(Class<K> type) {
        return new StorageStrategy<>(type);
    }

    public Class<K> getType() {
        return type;
    }
}
