/*
 * Polls the launching status at a fixed rate on the supplied executor and forwards each successful
 * reply to one listener. start schedules refreshStatus with the interval as both the first delay
 * and the period, and stop cancels it. isRunning simply reports whether a scheduled task is held.
 * Failed status requests are dropped without notice.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class LaunchingScheduler {

    private LaunchingStatusUpdateListener statusListener;
    private final LaunchingClient client;
    private final ScheduledExecutorService executor;
    private final long intervalMs;

    /**
     * Non-null exactly while a schedule is active; stop clears it so that start can schedule
     * again.
     */
    private ScheduledFuture scheduledTask;

    public LaunchingScheduler(@NonNull LaunchingClient client,
                              @NonNull ScheduledExecutorService executor,
                              long intervalMs) {
        this.client = client;
        this.executor = executor;
        this.intervalMs = intervalMs;
    }

    public void setListener(LaunchingStatusUpdateListener statusListener) {
        this.statusListener = statusListener;
    }

    public void start() {
        Logger.d("LaunchingScheduler", "startSchedule()");

        if (isRunning()) {
            return;
        }

        // The first poll waits one full interval: with intervalMs 30000 the checks run at 30 s, 60
        // s and so on. An intervalMs of 0 or less makes scheduleAtFixedRate throw
        // IllegalArgumentException.
        scheduledTask = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                refreshStatus();
            }
        }, intervalMs, intervalMs, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        Logger.d("LaunchingScheduler", "stopSchedule()");

        if (scheduledTask != null) {
            // A reply to a request that was already sent still reaches the listener after stop,
            // because the callback does not check isRunning.
            scheduledTask.cancel(false);
            scheduledTask = null;
        }
    }

    public boolean isRunning() {
        return scheduledTask != null;
    }

    private void refreshStatus() {
        Logger.d("LaunchingScheduler", "onScheduled()");
        GamebaseDataCallback<LaunchingStatus> statusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus status, GamebaseException error) {
                if (error == null) {
                    notifyStatus(status);
                }
            }
        };
        client.getLaunchingStatus(statusCallback);
    }

    private void notifyStatus(LaunchingStatus status) {
        if (statusListener != null) {
            statusListener.onUpdate(status);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        Logger.d("LaunchingScheduler", "finalize()");
    }
}
