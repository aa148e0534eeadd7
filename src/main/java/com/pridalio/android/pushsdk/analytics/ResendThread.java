/*
 * Re-sends queued analytics events on a background thread. run takes tasks from the given queue,
 * refilling it from the ResendQueue singleton when it empties, checks connectivity and POSTs each
 * task's parsed JSON body to its collector URL plus edge path. Failed sends go back into
 * ResendQueue, and when they can't be stored there an audit log records the failure. The loop ends
 * when no task is left, when the network stays down for five minutes, or when the shutdown hook
 * clears running; in the last two cases the tasks still held in memory are moved back into
 * ResendQueue.
 */
package com.pridalio.android.pushsdk.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.pridalio.android.pushsdk.http.HttpRequest;
import com.pridalio.android.pushsdk.http.HttpResponse;
import com.pridalio.android.pushsdk.http.RequestSender;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.audit.AuditLogSender;
import com.pridalio.android.pushsdk.internal.audit.SendEventAuditLog;
import com.pridalio.android.pushsdk.util.ConnectivityState;
import com.pridalio.android.pushsdk.util.JsonUtils;
import com.pridalio.android.pushsdk.util.UrlSchemes;

import java.util.Date;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class ResendThread extends Thread {

    /**
     * Pause between connectivity checks while the network is down; 10 s against the 5 minute idle
     * limit gives about 30 checks before the thread gives up.
     */
    private static final long RETRY_DELAY_SECONDS = TimeUnit.SECONDS.toSeconds(10);
    /**
     * Pause after an unsuccessful response or an exception, before the next task is polled.
     */
    private static final long BACKOFF_SECONDS = TimeUnit.SECONDS.toSeconds(5);
    private static final long IDLE_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(5);
    /**
     * Passed with TimeUnit.SECONDS to RequestSender, whose timeoutMillis is then used for the
     * POST.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = TimeUnit.SECONDS.toSeconds(20);

    private Context context;
    private Queue<ResendTask> pendingTasks;

    /**
     * Set true when run starts and cleared by stopRunning, from the loop or from the shutdown
     * hook, so the loop stops at its next condition check.
     */
    boolean running = false;
    /**
     * Start of the current run of disconnected checks; set lazily by isIdleLongerThan and reset to
     * null whenever a check finds CONNECTED or UNKNOWN.
     */
    private Date firstFailureTime;

    ResendThread(@NonNull Context context, @NonNull Queue<ResendTask> pendingTasks) {
        super("PushSdk-Analytics-ResendThread");

        this.context = context;
        this.pendingTasks = pendingTasks;

        registerShutdownHook();
    }

    /**
     * Builds an audit log from the task's app key, event and raw body plus the parsed request
     * body, adds the response body and error (either may be null) and hands it to AuditLogSender.
     */
    private void reportFailure(ResendTask task, JSONObject requestBody, JSONObject responseBody, Throwable error) {
        SendEventAuditLog.Builder builder =
                SendEventAuditLog.newBuilder(context, task.mAppKey, task.mEvent, task.mBody, requestBody);
        builder.responseBody = responseBody;
        builder.error = error;

        AuditLogSender.send(builder.build());
    }

    private boolean isRunning() {
        return running;
    }

    /**
     * Also starts the idle clock: the first call after a reset stores the current time, measures 0
     * ms and so returns false for any positive timeout; later calls measure against that stored
     * time.
     */
    private boolean isIdleLongerThan(long timeoutMillis) {
        if (firstFailureTime == null) {
            firstFailureTime = new Date();
        }

        Date now = new Date();
        long elapsedMillis = now.getTime() - firstFailureTime.getTime();
        return elapsedMillis >= timeoutMillis;
    }

    private void stopRunning() {
        running = false;
    }
    
    /**
     * Catching the InterruptedException clears the thread's interrupt status, so an interrupt
     * during the backoff does not end the run loop through isInterrupted.
     */
    private static void sleepBackoff() {
        try {
            TimeUnit.SECONDS.sleep(BACKOFF_SECONDS);
        }
        catch (InterruptedException ignored) {}
    }

    // Moves the remaining tasks back into the resend queue.
    final void flushTasks() {
        ResendTask task;
        while ((task = pendingTasks.poll()) != null) {
            ResendQueue.InstanceHolder.getInstance().addTask(context, task);
        }
    }

    /**
     * On normal process shutdown the hook stops the loop and moves unsent in-memory tasks back
     * into ResendQueue; if registering the hook throws, this is only logged and construction goes
     * on.
     */
    private void registerShutdownHook() {
        try {
            Runtime.getRuntime().addShutdownHook(new Thread() {

                @Override
                public void run() {
                    stopRunning();
                    flushTasks();
                }

            });
        }
        catch (Exception ex) {
            PushLogger.logDebug("Fail to register shutdown hook : " + ex.getMessage());
        }
    }

    /**
     * Checks the active network for this process; without ACCESS_NETWORK_STATE or a
     * ConnectivityManager it returns UNKNOWN, which run handles like CONNECTED and still attempts
     * the send.
     */
    private static ConnectivityState getConnectivityState(Context context) {
        if (context.checkPermission("android.permission.ACCESS_NETWORK_STATE", android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_DENIED) {
            PushLogger.logDebug("android.permission.ACCESS_NETWORK_STATE permission is required!");
            return ConnectivityState.UNKNOWN;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            return ConnectivityState.UNKNOWN;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting()
                ? ConnectivityState.CONNECTED : ConnectivityState.DISCONNECTED;
    }

    @Override
    public final void run() {
        running = true;

        ResendTask task;
        ConnectivityState connectivityState;
        while (!isInterrupted() && isRunning()) {
            // An empty in-memory queue is replaced by the tasks loaded from ResendQueue, so stored
            // retries are picked up by this same thread.
            if (pendingTasks.size() <= 0) {
                pendingTasks = ResendQueue.InstanceHolder.getInstance().loadTasks(context);
            }

            // Still empty after reloading means nothing is pending, so the loop ends.
            if ((task = pendingTasks.poll()) == null) {
                PushLogger.logDebug("Nothing to re-send tasks");
                break;
            }

            connectivityState = getConnectivityState(context);
            switch (connectivityState) {
                case DISCONNECTED:
                    // The polled task goes back to the end of the queue, so a retry round or the
                    // flush below keeps it.
                    pendingTasks.add(task);
                    // While the network has been down for under five minutes, wait 10 s and check
                    // again; an interrupt during that wait, or reaching the limit, falls through
                    // to the flush and stop below.
                    if (!isIdleLongerThan(IDLE_TIMEOUT_MILLIS)) {
                        try {
                            TimeUnit.SECONDS.sleep(RETRY_DELAY_SECONDS);
                            continue;
                        }
                        catch (InterruptedException ignored) {}
                    }
                    flushTasks();
                    stopRunning();
                    return;
                case UNKNOWN:
                case CONNECTED:
                    firstFailureTime = null;
                    break;
                default:
                    break;
            }

            // A trailing slash is removed from the collector URL before the edge is appended, so
            // an edge starting with a slash yields a single separator.
            String uri = UrlSchemes.upgradeToHttpsIfNeeded(task.mCollectorUrl);
            StringBuilder sb = new StringBuilder();
            if (uri.endsWith("/")) {
                uri = uri.substring(0, uri.length() - 1);
            }

            String edge = task.mEdge;
            String url = sb
                    .append(uri)
                    .append(edge)
                    .toString();

            JSONObject body = JsonUtils.parseJson(task.mBody);
    
            try {
                RequestSender sender = new RequestSender(url, TimeUnit.SECONDS, CONNECT_TIMEOUT_SECONDS);
                HttpResponse response = HttpRequest.post(sender.url, body, sender.timeoutMillis).execute();
    
                if (response.isSuccessful()) {
                    // The HTTP call succeeded but the header reports failure: the request and
                    // response go to the audit log, and the task is not queued again.
                    if (!response.getHeader().successful) {
                        StringBuilder report = new StringBuilder();
                        report.append(String.format("RequestBody,%s\n", task.mBody));
                        report.append(String.format("ResponseBody,%s\n", response.toString()));
                        String errorMessage = "Failed to send analytics\n" + report;
                        
                        reportFailure(task, body, response.body, new RuntimeException(errorMessage));
                    }
    
                    PushLogger.logDebug("[Resend] Success to re-send to " + task.mEvent + " event, task=" + task.toString());
                }
                else {
                    Throwable error = response.error;
                    PushLogger.logError("[Resend] Failed to send " + task.mEvent + " message, task=" + task.toString(), error);
    
                    // Unsuccessful responses and exceptions both put the task back into
                    // ResendQueue; only when addTask returns false is the failure written to the
                    // audit log.
                    if (!ResendQueue.InstanceHolder.getInstance().addTask(context, task)) {
                        reportFailure(task, body, null, error);
                    }
                    sleepBackoff();
                }
            }
            catch (Exception e) {
                if (!ResendQueue.InstanceHolder.getInstance().addTask(context, task)) {
                    reportFailure(task, body, null, e);
                }
                sleepBackoff();
            }
        }

        // Reached when the queue is exhausted, running was cleared or the thread was interrupted;
        // the disconnected branch returns earlier and stops running itself.
        stopRunning();
    }

}
