package com.melvenix.android.util;

import com.squareup.otto.Bus;

/**
 * The app's event bus (Otto, on the main thread): subscribers mark their methods with @Subscribe.
 */
public class EventBusHelper {
    private static final Bus BUS = new Bus();

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    /** A subscriber that is not registered is left alone. */
    public static void unregister(Object subscriber) {
        try {
            BUS.unregister(subscriber);
        } catch (IllegalArgumentException notRegistered) {
        }
    }

    public static void post(Object event) {
        BUS.post(event);
    }
}
