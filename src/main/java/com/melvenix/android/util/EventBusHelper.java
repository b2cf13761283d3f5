package com.melvenix.android.util;

import com.squareup.otto.Bus;

/**
 * The app's event bus (main thread): subscribers' @Subscribe methods receive the posted events.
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
