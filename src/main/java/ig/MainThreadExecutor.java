package ig;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs work on the main thread (span taps arrive while the text view is still handling the touch). */
public final class MainThreadExecutor implements Executor {
    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadExecutor() {
    }

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
