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

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }

    public static void post(Object event) {
        BUS.post(event);
    }
}
