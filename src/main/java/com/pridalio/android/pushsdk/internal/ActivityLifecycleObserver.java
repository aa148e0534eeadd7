package com.pridalio.android.pushsdk.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.pridalio.android.pushsdk.analytics.ResendQueue;

/**
 * Observes activity lifecycle.
 *
 */
public final class ActivityLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    private boolean registered = false;

    /**
     * Gets singleton instance.
     *
     * @return Singleton instance.
     */
    public static ActivityLifecycleObserver getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Registers ActivityLifecycleCallbacks on the application once.
     *
     * @param context Context whose application context is used.
     */
    public void register(Context context) {
        // Guards against adding the callbacks more than once; the flag is not synchronized.
        if (registered) {
            return;
        }

        final Context applicationContext = context.getApplicationContext();
        // Without an Application context there is nowhere to register, so the call returns and a
        // later call may try again.
        if (applicationContext == null || !(applicationContext instanceof Application)) {
            return;
        }

        ((Application) applicationContext).registerActivityLifecycleCallbacks(this);
        registered = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Every activity start triggers a resend attempt, not just the first. The application's
        // context goes to the resend thread, so it does not hold on to the activity.
        ResendQueue.InstanceHolder.getInstance().startResend(activity.getApplicationContext());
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
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private ActivityLifecycleObserver() {

    }

    static final class InstanceHolder {
        static final ActivityLifecycleObserver instance = new ActivityLifecycleObserver();

        private InstanceHolder() {

        }
    }
}
