package events;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** The screens that listen for app events; held weakly so a closed screen is dropped. */
public final class EventRegistry {
    private static final Set<Object> SUBSCRIBERS = Collections.newSetFromMap(new WeakHashMap<>());

    private EventRegistry() {
    }

    public static synchronized void register(Object subscriber) {
        SUBSCRIBERS.add(subscriber);
    }
}
