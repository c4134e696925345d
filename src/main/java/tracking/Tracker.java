package tracking;

import android.content.Context;
import android.util.Log;

/** The usage-analytics client: one instance, set up once with the app key; debug logs what it sends. */
public final class Tracker {
    public static final Tracker instance = new Tracker();

    private Context context;
    private String appKey;
    private boolean debug;

    private Tracker() {
    }

    public void init(Context context, String appKey, boolean debug) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.debug = debug;
        if (debug) {
            Log.d("Tracker", "initialised for " + this.context.getPackageName() + " with key " + appKey);
        }
    }
}
