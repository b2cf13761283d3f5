/*
 * Registered as activity lifecycle callbacks, it adds each activity to TrajectoryManager's shared
 * activity list when the activity is created and removes it when it is destroyed; the other five
 * callbacks do nothing.
 */
package com.galvonex.yzj_trajectory.yzj;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Keeps TrajectoryManager's list of live activities, newest last, for the sign dialogs.
 */
public class MyActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Added in creation order, in the same call that reports the new activity.
        TrajectoryManager.getInstance().mActivityLinkedList.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing it here means the list only holds activities between their create and destroy
        // callbacks.
        TrajectoryManager.getInstance().mActivityLinkedList.remove(activity);
    }
}
