package ui;

import android.os.SystemClock;

/** Drops taps that follow an accepted tap within a short interval (double taps open a screen once). */
public final class ClickDebouncer {
    private static final long INTERVAL_MS = 500;
    private static final ClickDebouncer INSTANCE = new ClickDebouncer();
    private long lastRun;

    private ClickDebouncer() {
    }

    public static ClickDebouncer getInstance() {
        return INSTANCE;
    }

    public void run(Runnable action) {
        long now = SystemClock.elapsedRealtime();
        // A clock that went back (a new process under test) counts as a fresh tap.
        if (lastRun != 0 && now >= lastRun && now - lastRun < INTERVAL_MS) {
            return;
        }
        lastRun = now;
        action.run();
    }
}
