/*
 * Keeps a cached LaunchingInfo fresh by combining on-demand fetches with periodic status polling.
 * start serves the cache if it is younger than cacheDurationMs, or fetches a new one, and then
 * starts the scheduler either way. The scheduler reports each polled status through onUpdate,
 * which compares it with the cached status and, on a change, refetches the full info and notifies
 * the outer status listener. Every successful full fetch sets both launchingInfo and
 * lastUpdateTime, while every status reply refreshes only the time.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;

public class LaunchingManager implements LaunchingStatusUpdateListener {

    private final LaunchingScheduler scheduler;
    /**
     * This client is shared with the scheduler, so setInfoProvider affects both manual and polled
     * requests.
     */
    private final LaunchingClient client = new LaunchingClient();

    /**
     * Outer listener, told only when a status differs from the cached one; the manager itself is
     * the scheduler's listener.
     */
    private LaunchingStatusUpdateListener statusListener;
    private LaunchingListener infoListener;

    private LaunchingInfo launchingInfo;
    private long lastUpdateTime;
    private final long cacheDurationMs;

    public LaunchingManager(@NonNull ScheduledExecutorService executor,
                            long statusIntervalMs, long cacheDurationMs,
                            @NonNull LaunchingStatusUpdateListener statusListener,
                            @NonNull LaunchingListener infoListener) {
        this.scheduler = new LaunchingScheduler(client, executor, statusIntervalMs);
        // Registers this manager rather than statusListener, so every polled status passes through
        // onUpdate first.
        this.scheduler.setListener(this);

        this.cacheDurationMs = cacheDurationMs;
        this.statusListener = statusListener;
        this.infoListener = infoListener;
    }

    // --- public interface ---
    public void setInfoProvider(LaunchingInfoProvider infoProvider) {
        client.setInfoProvider(infoProvider);
    }

    /**
     * Null before the first successful fetch; invalidate does not clear it.
     */
    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    public void updateLaunchingInfo(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingManager", "updateLaunchingInfo()");

        GamebaseDataCallback<LaunchingInfo> infoCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo info, GamebaseException error) {
                // Only a successful reply replaces the cache; on error the previous info and
                // timestamp remain.
                if (error == null) {
                    onUpdateLaunchingInfo(info);
                }

                if (callback != null) {
                    callback.onCallback(info, error);
                }
            }
        };

        client.getLaunching(infoCallback);
    }

    public void updateLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("LaunchingManager", "updateLaunchingStatus()");

        GamebaseDataCallback<LaunchingStatus> statusCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus status, GamebaseException error) {
                if (error == null) {
                    // Routed through onUpdate, so a manual status check follows the same
                    // compare-and-refetch path as polling.
                    onUpdate(status);
                }

                if (callback != null) {
                    callback.onCallback(status, error);
                }
            }
        };

        client.getLaunchingStatus(statusCallback);
    }

    public void start(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingManager", "start()");

        GamebaseDataCallback<LaunchingInfo> wrappedCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo launchingInfo, GamebaseException error) {
                // The scheduler starts once the fetch completes, even when it failed; while no
                // info is cached, onUpdate ignores the polled replies.
                if (scheduler.isRunning() == false) {
                    scheduler.start();
                }

                if (callback != null) {
                    callback.onCallback(launchingInfo, error);
                }
            }
        };

        // A fresh cache answers synchronously on the calling thread, and no request is sent.
        if (needsUpdate() == false) {
            wrappedCallback.onCallback(launchingInfo, null);
            return;
        }

        updateLaunchingInfo(wrappedCallback);
    }

    public void stop() {
        Logger.d("LaunchingManager", "stop()");

        scheduler.stop();
    }

    public boolean needsUpdate() {
        if (launchingInfo == null) {
            return true;
        }

        long now = System.currentTimeMillis();
        // The comparison is strict: with cacheDurationMs 60000, an age of 60000 ms is still fresh
        // and 60001 ms is stale.
        return (now - lastUpdateTime) > cacheDurationMs;
    }

    public void invalidate() {
        // With the time reset to 0, the age equals the current epoch time, so the next needsUpdate
        // is true for any realistic duration; the cached info stays readable.
        lastUpdateTime = 0;
    }

    private void onUpdateLaunchingInfo(@NonNull LaunchingInfo info) {
        Logger.d("LaunchingManager", "onUpdateLaunchingInfo()");

        if (infoListener != null) {
            // The listener runs before the cache is replaced, so a call to getLaunchingInfo from
            // inside it still returns the previous info.
            infoListener.onLaunchingInfo(info);
        }

        this.launchingInfo = info;
        this.lastUpdateTime = System.currentTimeMillis();
    }

    private void onUpdateLaunchingStatus(@NonNull LaunchingStatus status) {
        Logger.d("LaunchingManager", "onUpdateLaunchingStatus()");

        // Needs a cached launchingInfo; onUpdate guards this for every status reply.
        int launchingStatusBefore = launchingInfo.getStatus().getCode();
        // Any status reply resets the cache age, even though only the status was fetched.
        lastUpdateTime = System.currentTimeMillis();
        if (launchingStatusBefore != status.getCode()) {
            // The cached status keeps its old code until this refetch succeeds, so another
            // differing status arriving in between triggers another refetch and another
            // notification.
            updateLaunchingInfo(null);
            statusListener.onUpdate(status);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d("LaunchingManager", "finalize()");
    }

    // --- interface callback ---

    @Override
    public void onUpdate(LaunchingStatus status) {
        if (launchingInfo == null) {
            return;
        }

        onUpdateLaunchingStatus(status);
    }
}
