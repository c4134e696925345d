/* Stand-in for androidx.recyclerview:recyclerview-selection, which no registry here serves: only the members the app calls. */
package androidx.recyclerview.selection;

/** Maps the selection keys of a list to adapter positions and back. */
public abstract class ItemKeyProvider<K> {

    public static final int SCOPE_MAPPED = 0;
    public static final int SCOPE_CACHED = 1;

    private final int scope;

    protected ItemKeyProvider(int scope) {
        this.scope = scope;
    }

    public final boolean hasAccess(int scope) {
        return scope == this.scope;
    }

    public abstract K getKey(int position);

    public abstract int getPosition(K key);
}
