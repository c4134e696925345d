package disposables;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the subscriptions of fire-and-forget requests (media upload URLs) in one
 * CompositeDisposable.
 */
public final class DisposableManager {

    private static final CompositeDisposable DISPOSABLES = new CompositeDisposable();

    private DisposableManager() {
    }

    public static void add(Disposable disposable) {
        DISPOSABLES.add(disposable);
    }
}
