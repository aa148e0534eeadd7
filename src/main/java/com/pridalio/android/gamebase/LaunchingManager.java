/*
 * Wraps the inner launching.LaunchingManager and adds the SDK's own state. initialize must run
 * before startLaunching or requestStatusIfNeeded, since both use the inner manager it creates. The
 * inner manager calls back here in two ways: onLaunchingInfo for each new info, cached in
 * launchingInfo and passed to every registered module, and onUpdate when the polled status
 * changes, sent on as a "launching" observer message. startLaunching also stores the info it
 * receives, and the getters read that volatile copy, so they give null, 0 or false until the first
 * successful fetch.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.LaunchingInfoProvider;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingNoticeInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.popup.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.popup.NoticePopup;
import com.pridalio.android.gamebase.observer.ObserverMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Launching for the SDK: owns the launching cache and status poll (launching.LaunchingManager), fans new
 * launching information out to the modules, and shows the status and notice popups after a launch.
 */
final class LaunchingManager implements LaunchingListener, LaunchingStatusUpdateListener {

    private static final String TAG = "LaunchingManager";
    private static final String LAST_CHECKED_NOTICE_TIME_KEY = "launching.lastCheckedNoticeTime";

    /** Period of the launching status poll. */
    static long statusIntervalMs = 2 * 60 * 1000;
    /** How long fetched launching information is used before it is fetched again. */
    static long cacheDurationMs = 60 * 1000;

    /**
     * A copy-on-write list lets onLaunchingInfo walk a snapshot while modules are added or cleared
     * from another thread.
     */
    private final List<LaunchingListener> infoListeners = new CopyOnWriteArrayList<>();
    private final LaunchingStatusPopup statusPopup = new LaunchingStatusPopup();
    private final NoticePopup noticePopup = new NoticePopup();

    private com.pridalio.android.gamebase.launching.LaunchingManager launching;
    private boolean enableLaunchingStatusPopup;
    /**
     * Volatile because it is written from the inner manager's callbacks and read by the getters on
     * caller threads.
     */
    private volatile LaunchingInfo launchingInfo;

    private static class SingletonHolder {
        private static final LaunchingManager INSTANCE = new LaunchingManager();
    }

    static LaunchingManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LaunchingManager() {
    }

    /**
     * Prepares a fresh launching cache and poll (a repeated initialize stops the previous poll and fetches again).
     */
    void initialize(boolean enableLaunchingStatusPopup) {
        this.enableLaunchingStatusPopup = enableLaunchingStatusPopup;

        // The old poll is stopped so a repeated initialize does not leave two polls running.
        if (launching != null) {
            launching.stop();
        }
        launching = new com.pridalio.android.gamebase.launching.LaunchingManager(
                GamebaseCore.getInstance().getExecutor(), statusIntervalMs, cacheDurationMs, this, this);
        // The provider reads the user id, token and notice time at each request, so the inner
        // manager sees the current login, not the one at initialize time; the notice time is 0 if
        // it was never stored.
        launching.setInfoProvider(new LaunchingInfoProvider() {
            @Override
            public String getUserId() {
                return GamebaseAuth.getInstance().getUserId();
            }

            @Override
            public long getLastCheckedNoticeTime() {
                return PreferencesUtil.getLong(LAST_CHECKED_NOTICE_TIME_KEY, 0);
            }

            @Override
            public String getSessionToken() {
                return GamebaseAuth.getInstance().getAccessToken();
            }
        });
    }

    void clearInfoListeners() {
        infoListeners.clear();
    }

    void addInfoListener(LaunchingListener listener) {
        // Null and duplicates (by equals) are ignored, so a module registered twice gets each info
        // once.
        if (listener != null && !infoListeners.contains(listener)) {
            infoListeners.add(listener);
        }
    }

    /**
     * Fetches the launching information (or takes the cached one), starts the status poll, shows the status
     * popup and the notice when popups are enabled, then answers the callback with the information.
     */
    void startLaunching(@NonNull final Activity activity, @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "startLaunching()");
        launching.start(new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(final LaunchingInfo info, GamebaseException exception) {
                // On failure or missing info the callback gets the pair as received, and the
                // cached launchingInfo keeps any earlier value.
                if (exception != null || info == null) {
                    if (callback != null) {
                        callback.onCallback(info, exception);
                    }
                    return;
                }
                launchingInfo = info;

                // With popups disabled the callback is answered at once on the thread that
                // delivered the info.
                if (!enableLaunchingStatusPopup) {
                    if (callback != null) {
                        callback.onCallback(info, null);
                    }
                    return;
                }

                // Popups must be shown on the UI thread; from here the callback is answered at the
                // end of the popup chain.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPopups(activity, info, callback);
                    }
                });
            }
        });
    }

    private void showPopups(@NonNull final Activity activity, @NonNull final LaunchingInfo info,
                            @Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        // Order is status popup, then notice, then callback: the callback runs when the notice
        // closes, or as soon as the status popup completes if the info has no notice.
        statusPopup.showStatusPopup(activity, info, new LaunchingStatusPopup.PopupCallback() {
            @Override
            public void onComplete() {
                LaunchingNoticeInfo noticeInfo = info.getNoticeInfo();
                if (noticeInfo == null) {
                    if (callback != null) {
                        callback.onCallback(info, null);
                    }
                    return;
                }

                // The time is stored when the notice is shown, not when it closes; the provider
                // hands it to the next fetch.
                PreferencesUtil.putLong(LAST_CHECKED_NOTICE_TIME_KEY, System.currentTimeMillis());
                noticePopup.showNotice(activity, noticeInfo, new NoticePopup.NoticeCallback() {
                    @Override
                    public void onClosed() {
                        if (callback != null) {
                            callback.onCallback(info, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Every result goes to both popups, one after the other.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        statusPopup.onActivityResult(requestCode, resultCode, data);
        noticePopup.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Answers the cached status while the cache is fresh, else asks the server for the current status.
     */
    void requestStatusIfNeeded(@NonNull final GamebaseDataCallback<LaunchingStatus> callback) {
        // Nothing fetched yet: the whole info is fetched and only its status is passed on, or null
        // status with the exception when no info came back.
        if (launching.getLaunchingInfo() == null) {
            launching.updateLaunchingInfo(new GamebaseDataCallback<LaunchingInfo>() {
                @Override
                public void onCallback(LaunchingInfo info, GamebaseException exception) {
                    callback.onCallback(info != null ? info.getStatus() : null, exception);
                }
            });
            return;
        }
        // A fresh cache is answered at once on the caller's thread, from this class's cached copy
        // rather than the inner manager's.
        if (!launching.needsUpdate()) {
            callback.onCallback(getLaunchingStatus(), null);
            return;
        }
        // A stale cache fetches only the status; the inner manager answers the callback.
        launching.updateLaunchingStatus(callback);
    }

    @Nullable
    LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    @Nullable
    LaunchingStatus getLaunchingStatus() {
        return launchingInfo != null ? launchingInfo.getStatus() : null;
    }

    /** The cached launching status code, 0 before the first launching. */
    int getStatusCode() {
        LaunchingStatus status = getLaunchingStatus();
        return status != null ? status.getCode() : 0;
    }

    boolean isSandbox() {
        return launchingInfo != null && launchingInfo.isSandbox();
    }

    /**
     * New launching information from the server: cached here, then handed to every module.
     */
    @Override
    public void onLaunchingInfo(@NonNull LaunchingInfo info) {
        launchingInfo = info;
        // The cache is set before the modules run, so a module that calls getLaunchingInfo sees
        // the new info.
        for (LaunchingListener listener : infoListeners) {
            listener.onLaunchingInfo(info);
        }
    }

    /**
     * The polled status code changed: observers are told the new status (the info is fetched again meanwhile).
     */
    @Override
    public void onUpdate(LaunchingStatus status) {
        // The status is assumed non-null here, since its code is read without a check.
        Logger.d(TAG, "Launching status changed: " + status.getCode());
        Map<String, Object> data = new HashMap<>();
        data.put("code", status.getCode());
        data.put("message", status.getMessage());
        ObserverManager.getInstance().notifyObservers(new ObserverMessage("launching", data));
    }
}
