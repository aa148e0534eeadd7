/*
 * Detects when the app as a whole moves between foreground and background by counting activities
 * that have started but not yet stopped. startTracking must be called once to register the
 * lifecycle callbacks, and later calls only log. The count is static state shared by the callbacks
 * and by isInForeground and isInBackground. A single static listener is told about the transitions
 * from zero to one and from one to zero.
 */
package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivityLifecycleTracker {
    /**
     * Listener interface
     */
    public interface ActivityLifecycleListener {
        void onEnterForeground();
        void onEnterBackground();
    }

    /**
     * Only one listener is kept; setting a new one replaces the old one, and null silences
     * notifications.
     */
    private static ActivityLifecycleListener listener;

    /**
     * Stays true once set, because nothing shown resets it, so the callbacks are registered at
     * most once.
     */
    private static AtomicBoolean tracking = new AtomicBoolean(false);

    /**
     * Holds the number of activities between onActivityStarted and onActivityStopped, and both
     * state queries read it.
     */
    private static AtomicInteger activityCount = new AtomicInteger(0);

    /**
     * Start to registered ActivityLifecycleCallbacks of Application.
     *
     * @param application {@link Application}
     */
    public static void startTracking(Application application) {
        // compareAndSet does the check and the flip as one atomic step, so two concurrent callers
        // cannot both register.
        if (!tracking.compareAndSet(false, true)) {
            Logger.d("ActivityLifecycleTracker", "Tracking is already in progress.");
            return;
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logger.d("ActivityLifecycleTracker", "onActivityCreated: " + activity.toString());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityDestroyed: " + activity.toString());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityPaused: " + activity.toString());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityResumed: " + activity.toString());
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Logger.d("ActivityLifecycleTracker", "onActivitySaveInstanceState: " + activity.toString());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityStarted: " + activity.toString());

                // getAndIncrement returns the old value, so only a start from zero fires
                // foreground: starting A gives 0→1 and notifies, then starting B gives 1→2 and
                // does not.
                if (activityCount.getAndIncrement() == 0) {
                    Logger.d("ActivityLifecycleTracker", "onEnterForeground");
                    if (listener != null) {
                        listener.onEnterForeground();
                    }
                }
                Logger.d("ActivityLifecycleTracker", "Activity count: " + activityCount.get());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.d("ActivityLifecycleTracker", "onActivityStopped: " + activity.toString());

                //Any abnormal situation that activityCount is minus, it initializes as zero.
                if (activityCount.decrementAndGet() <= 0) {
                    // Continuing the example, stopping B gives 2→1 with no event, and stopping A
                    // gives 1→0 and notifies background; a negative result is clamped to 0 so a
                    // later start still fires foreground.
                    activityCount.set(0);
                    Log.d("ActivityLifecycleTracker", "onEnterBackground");
                    if (listener != null) {
                        listener.onEnterBackground();
                    }
                }
                Logger.d("ActivityLifecycleTracker", "Activity count: " + activityCount.get());
            }
        });
    }

    /**
     * Set ActivityLifecycleListener of the Activity
     *
     * @param l {@link ActivityLifecycleListener}
     */
    public static void setListener(ActivityLifecycleListener l) {
        listener = l;
    }

    /**
     * Zero counts as background, which includes the time before any activity has started or before
     * tracking begins.
     */
    public static boolean isInBackground() {
        return activityCount.get() <= 0;
    }

    public static boolean isInForeground() {
        return activityCount.get() > 0;
    }
}
