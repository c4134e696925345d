package database;

import android.content.Context;

/** The SQLite cache of server answers shown while offline. */
public final class CacheDatabase {

    public static final String NAME = "cache_data.db";
    private static final CacheDatabase INSTANCE = new CacheDatabase();

    private CacheDatabase() {
    }

    public static CacheDatabase getInstance() {
        return INSTANCE;
    }

    /** Deletes the cache. */
    public void clear(Context context) {
        context.deleteDatabase(NAME);
    }
}
