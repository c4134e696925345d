package database;

import android.content.Context;

/** The app's local SQLite database of user data kept between sessions. */
public final class LocalDatabase {

    public static final String NAME = "local_data.db";
    private static final LocalDatabase INSTANCE = new LocalDatabase();

    private LocalDatabase() {
    }

    public static LocalDatabase getInstance() {
        return INSTANCE;
    }

    /** Deletes the database and everything in it. */
    public void clear(Context context) {
        context.deleteDatabase(NAME);
    }
}
