/*
 * Eagerly built singleton keeping weak references to the SDK's activities, so a finished activity
 * is not kept alive by this list.
 */
package com.nj.wellsign.young.wellsignsdk.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The SDK's open screens, in the order they were created. */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }
}
