package clicks;

import android.os.Handler;
import android.os.Looper;

/** Queues actions to run on the main thread after the current one (e.g. after a menu closes). */
public final class ActionQueue {
    private static final ActionQueue INSTANCE = new ActionQueue();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ActionQueue() {
    }

    public static ActionQueue getInstance() {
        return INSTANCE;
    }

    public void post(Runnable action) {
        handler.post(action);
    }
}
