package com.pridalio.android.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.pridalio.android.pushsdk.analytics.ResendQueue;
import com.pridalio.android.pushsdk.analytics.ResendTask;
import com.pridalio.android.pushsdk.http.HttpResponse;
import com.pridalio.android.pushsdk.http.RequestSender;
import com.pridalio.android.pushsdk.http.ResponseListener;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.audit.AuditLogSender;
import com.pridalio.android.pushsdk.internal.audit.SendEventAuditLog;
import com.pridalio.android.pushsdk.util.DateUtils;
import com.pridalio.android.pushsdk.util.UrlSchemes;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toast Push의 메시지 수신/오픈 이벤트를 외부 시스템/애플리케이션에 전달하는 기능을 사용하기위한 클래스
 */
final class PushAnalyticsCore {
    static final String NOTIFICATION_RECEIVED_DATA = "notificationReceivedData";
    static final String MESSAGE_DELIVERY_RECEIPT = "messageDeliveryReceipt";
    static final String MESSAGE_DELIVERY_RECEIPT_DATA = "messageDeliveryReceiptData";

    private static final String ANALYTICS_PREFS_NAME = "toast.pushsdk.analytics";
    private static final String ANALYTICS_URL_KEY = "toast.pushsdk.analytics.url";
    private static final String APP_KEY_KEY = "toast.pushsdk.analytics.appkey";
    private static final String RECENT_PROCESS_DATA_KEY = "toast.pushsdk.recent.process.data";
    private static final String RECEIPT_PATH_FORMAT = "/push/v2.0/appkeys/%s/message-delivery-receipts";
    private static final String EVENT_RECEIVED = "RECEIVED";
    private static final String EVENT_OPENED = "OPENED";
    /**
     * Set by initialize and by each event entry point. Read by the second-failure callback, which
     * has no Context of its own to queue a resend with.
     */
    private static Context appContext;

    /**
     * 메시지 수신/오픈이벤트 전달에 대한 네트워크 타임아웃에 대한 기본값입니다. (20초)
     */
    private static final double DEFAULT_TIMEOUT_SECONDS = TimeUnit.SECONDS.toSeconds(20L);
    /**
     * 메시지 수신/오픈이벤트 전달에 대한 네트워크 타임아웃입니다.
     */
    private static double timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;

    /**
     * 메시지 오픈 이벤트를 전달하기 위한 Intent를 생성합니다.
     *
     * @param context 애플리케이션의 컨텍스트
     * @param parentActivity Intent가 실행할 액티비티
     * @param extras 메시지 트래킹 정보를 담고 있는 Bundle
     * @return 메시지 이벤트 정보가 포함된 Intent
     *
     * @see #attachReceiptExtras(Intent, Bundle)
     * @see #onOpened(Context, Intent)
     */
    static Intent createReceiptIntent(Context context, Class<? extends Activity> parentActivity, Bundle extras) {
        // An explicit Intent for the given activity; the tracking extras follow
        // attachReceiptExtras' both-fields rule.
        Intent targetIntent = new Intent(context, parentActivity);
        return attachReceiptExtras(targetIntent, extras);
    }

    /**
     * 메시지 오픈 이벤트를 전달하기 위한 Intent를 생성합니다.
     * {@link #createReceiptIntent(Context, Class, Bundle)} 을 사용하기 어려운 경우 사용하십시오.
     *
     * <p>주어진 Intent를 복사하고, Bundle에 메시지 트래킹 정보가 있으면 복사본에 추가합니다.
     *
     * @param intent 애플리케이션의 Intent에 대한 참조
     * @param extras 메시지 트래킹 정보를 담고 있는 Bundle
     * @return 메시지 이벤트 정보가 포함된 Intent
     * @see #createReceiptIntent(Context, Class, Bundle)
     * @see #onOpened(Context, Intent)
     */
    static Intent attachReceiptExtras(Intent intent, Bundle extras) {
        // Works on a copy, so the caller's Intent is never modified.
        Intent copyIntent = new Intent(intent);
        // extras must not be null; a missing key reads as null here.
        String receipt = extras.getString(MESSAGE_DELIVERY_RECEIPT);
        String receiptData = extras.getString(MESSAGE_DELIVERY_RECEIPT_DATA);

        // Tracking extras are attached only when both receipt fields exist. Otherwise the copy
        // carries no tracking data, and onOpened sends nothing for it.
        if (receipt != null && receiptData != null) {
            copyIntent.putExtra(MESSAGE_DELIVERY_RECEIPT, receipt);
            copyIntent.putExtra(MESSAGE_DELIVERY_RECEIPT_DATA, receiptData);
            // The whole source bundle is attached too, because onOpened requires this extra to be
            // present before it sends anything.
            copyIntent.putExtra(NOTIFICATION_RECEIVED_DATA, extras);
        }

        return copyIntent;
    }

    @Nullable
    private static String getStoredString(Context context, String key) {
        // All of this class's keys live in one private preferences file; a key never stored reads
        // as null.
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(ANALYTICS_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }

    /**
     * 메시지가 오픈되었음을 알립니다.
     *
     * <p>전달하는 {@link Intent}에 메시지 이벤트 정보가 포함되어 있지 않거나, 직전에 처리한 데이터와 같으면
     * 이벤트를 전송하지 않습니다.
     *
     * @param activity Activity의 Context
     * @param receiptIntent 메시지 트래킹 이벤트 전달을 위해 {@link #attachReceiptExtras(Intent, Bundle)} 또는
     *                      {@link #createReceiptIntent(Context, Class, Bundle)}를 사용해 생성된 Intent
     */
    static void onOpened(Context activity, Intent receiptIntent) {
        // Nothing is sent or remembered until initialize has stored both the app key and the URL.
        if (!isInitialized(activity)) {
            PushLogger.logErrorMessage(
                    "Failed to call onOpened, You MUST call PushAnalytics.initialize method");
            return;
        }

        // Both are non-null here, since isInitialized just checked them.
        String apiKey = getStoredString(activity, APP_KEY_KEY);
        String endpoint = getAnalyticsUrl(activity);

        // A null Intent, or one missing any of the three extras, is ignored without a log.
        if (receiptIntent != null &&
                receiptIntent.hasExtra(MESSAGE_DELIVERY_RECEIPT) &&
                receiptIntent.hasExtra(MESSAGE_DELIVERY_RECEIPT_DATA) &&
                receiptIntent.hasExtra(NOTIFICATION_RECEIVED_DATA)) {
            // The static appContext is needed later by the second-failure callback to store the
            // event in the resend queue; the application's context, so no activity is kept.
            appContext = activity.getApplicationContext();

            String receipt = receiptIntent.getStringExtra(MESSAGE_DELIVERY_RECEIPT);
            // getStringExtra gives null for an extra of another type, and the check below rejects
            // that too.
            String receiptData = receiptIntent.getStringExtra(MESSAGE_DELIVERY_RECEIPT_DATA);
            Bundle notiMsgBundle = receiptIntent.getBundleExtra(NOTIFICATION_RECEIVED_DATA);

            // The receipt flag must parse as "true", ignoring case; any other value, such as
            // "false" or "yes", disables tracking for that message.
            if (receipt != null && receiptData != null && Boolean.parseBoolean(receipt)) {
                // The same preferences file initialize writes, so the last-opened data sits beside
                // the app key and URL.
                SharedPreferences sp = activity.getSharedPreferences(ANALYTICS_PREFS_NAME, Context.MODE_PRIVATE);
                // Only the most recently opened receipt data is remembered, so opening the same
                // message twice in a row sends one event. Alternating between two messages sends
                // an event each time.
                if (!receiptData.equals(sp.getString(RECENT_PROCESS_DATA_KEY, ""))) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(RECENT_PROCESS_DATA_KEY, receiptData);
                    // The key is saved before sending, so a send that later fails is still counted
                    // as processed and is not sent again on reopen.
                    editor.apply();

                    sendEvent(activity, EVENT_OPENED, endpoint, apiKey, receiptData);
                }
            }
        }
    }

    private static void trackOpened(Context context, Intent intent, String endpoint, String apiKey) {
        if (intent == null) {
            return;
        }

        if (!intent.hasExtra(MESSAGE_DELIVERY_RECEIPT) ||
                !intent.hasExtra(MESSAGE_DELIVERY_RECEIPT_DATA) ||
                !intent.hasExtra(NOTIFICATION_RECEIVED_DATA)) {
            return;
        }
        appContext = context.getApplicationContext();
        String receipt = intent.getStringExtra(MESSAGE_DELIVERY_RECEIPT);
        String receiptData = intent.getStringExtra(MESSAGE_DELIVERY_RECEIPT_DATA);
        Bundle notiMsgBundle = intent.getBundleExtra(NOTIFICATION_RECEIVED_DATA);
        if (receipt == null || receiptData == null) {
            return;
        }
        if (!Boolean.parseBoolean(receipt)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(ANALYTICS_PREFS_NAME, Context.MODE_PRIVATE);
        if (receiptData.equals(sp.getString(RECENT_PROCESS_DATA_KEY, ""))) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(RECENT_PROCESS_DATA_KEY, receiptData);
        editor.apply();
        sendEvent(context, EVENT_OPENED, endpoint, apiKey, receiptData);
    }

    /**
     * 메시지가 수신되었음을 알립니다.
     *
     * <p>수신 이벤트를 전달하기 위한 메시지 트래킹 정보가 포함되어 있는지 확인해서 수신 이벤트를 전달합니다.
     *
     * @param context Application Context
     * @param data 수신한 메시지 데이터
     */
    static void onReceived(Context context, Bundle data) {
        // Unlike onOpened, data must not be null; it is read without a check.
        if (!isInitialized(context)) {
            PushLogger.logErrorMessage(
                    "Failed to call onReceived, You MUST call PushAnalytics.initialize method");
            return;
        }
        // Set before the receipt checks, so even a message without tracking data refreshes it.
        appContext = context.getApplicationContext();
        String receipt = data.getString(MESSAGE_DELIVERY_RECEIPT);
        String receiptData = data.getString(MESSAGE_DELIVERY_RECEIPT_DATA);

        // Received events are not de-duplicated, unlike opened events.
        if (receipt == null || receiptData == null) {
            return;
        }

        // As in onOpened, only a receipt that parses as true is tracked.
        if (!Boolean.parseBoolean(receipt)) {
            return;
        }

        String appKey = getStoredString(context, APP_KEY_KEY);
        sendEvent(context, EVENT_RECEIVED, getAnalyticsUrl(context), appKey, receiptData);
    }

    /**
     * 이벤트를 전송합니다. 첫 전송에 실패하면 한 번 더 시도하고, 그래도 실패하면 재전송 큐에 저장합니다.
     */
    private static void sendEvent(final Context context, final String eventName,
                                  final String endpoint, final String appKey, final String receiptData) {

        // The raw receipt data goes to the debug log.
        PushLogger.logDebug("Received " + eventName + " event, body=" + receiptData);

        // Body sent to the server: the event name, the current time, and the receipt data parsed
        // as a JSON object.
        final JSONObject receipt = new JSONObject();
        try {
            receipt.put("event", eventName);
            receipt.put("eventDateTime", DateUtils.formatDate(new Date()));
            // receiptData must be a JSON object string. Otherwise the event is dropped here with
            // only a log, and there is no retry, queue or audit log.
            receipt.put("messageDeliveryReceiptData", new JSONObject(receiptData));
        } catch (JSONException e) {
            PushLogger.logErrorMessage("analytics,onReceived,exception=" + e.getMessage()
                    + ",stacktrace=" + Log.getStackTraceString(e));
            return;
        }

        // One builder is shared by both callbacks; each failure path fills in its own fields
        // before building.
        final SendEventAuditLog.Builder builder = SendEventAuditLog.newBuilder(
                context, appKey, eventName, receiptData, receipt);

        // For example, app key "abc" gives "/push/v2.0/appkeys/abc/message-delivery-receipts".
        final String path = String.format(RECEIPT_PATH_FORMAT, appKey);
        final String url = (endpoint.endsWith("/")
                ? endpoint.substring(0, endpoint.length() - 1)
                : endpoint) + path;

        // timeoutSeconds is read now, so setTimeout only affects events sent after it.
        RequestSender sender = new RequestSender(url, TimeUnit.SECONDS, timeoutSeconds);

        // Asynchronous: sendEvent returns before either callback runs.
        sender.postAsync(receipt, new ResponseListener() {
            @Override
            public void onSuccess(HttpResponse.ResponseHeader header, JSONObject body) {
                // A response that arrives but is marked unsuccessful is audit-logged and is not
                // retried. Only transport failures reach onFailure.
                if (!header.successful) {
                    String request = String.format("RequestBody,%s\n", receipt.toString());
                    String response = String.format("ResponseBody,%s\n", body.toString());
                    builder.responseBody = body;
                    builder.error = new RuntimeException("Failed to send analytics\n" + request + response);
                    AuditLogSender.send(builder.build());
                }
                // Logged as success even when the header marked the response unsuccessful.
                PushLogger.logDebug("Success to send to " + eventName + " event, body=" + receipt.toString());
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                PushLogger.logError("Failed to send " + eventName + " message at first time", throwable);

                // One immediate retry with the same body and timeout. The retry's success is not
                // logged.
                RequestSender retrySender = new RequestSender(url, TimeUnit.SECONDS, timeoutSeconds);
                retrySender.postAsync(receipt, new ResponseListener() {
                    @Override
                    public void onSuccess(HttpResponse.ResponseHeader header, JSONObject body) { }

                    @Override
                    public void onFailure(int code, Throwable throwable) {
                        PushLogger.logError("Failed to send " + eventName + " message at second time", throwable);
                        boolean isSuccess = false;
                        // After the second failure, the event is queued for a later resend. An
                        // audit log is sent only if the queue is unavailable or rejects the task.
                        if (appContext != null) {
                            // The task keeps endpoint and path apart rather than the joined url,
                            // and holds the body as a string.
                            ResendTask task = new ResendTask(endpoint, path, appKey, eventName, receipt.toString());
                            // addTask's result decides whether the audit log below is sent.
                            isSuccess = ResendQueue.InstanceHolder.getInstance().addTask(appContext, task);
                            if (isSuccess) {
                                PushLogger.logDebug("Success to save " + eventName + " message, tasks=" + task.toString());
                            }
                        }
                        if (!isSuccess) {
                            builder.error = throwable;
                            AuditLogSender.send(builder.build());
                        }
                    }
                });
            }
        });
    }

    /**
     * 메시지 수신/오픈이벤트 전달에 대한 네트워크 타임아웃을 지정합니다.
     *
     * @param unit 타임아웃을 위한 시간 단위
     * @param timeout 지정한 시간단위의 네트워크 타임아웃 값
     */
    static void setTimeout(TimeUnit unit, long timeout) {
        // Kept with its fraction; for example, 1500 ms becomes 1.5 seconds.
        timeoutSeconds = unit.toMillis(timeout) / 1000.0;
    }

    /**
     * 애플리케이션이 {@link PushAnalyticsCore#initialize(Context, String, String)}를 사용해 Toast Push 정보를
     * 설정했는지 여부를 반환합니다.
     *
     * @param context 애플리케이션의 Context
     * @return SharedPreference에 Toast Push 설정 정보가 저장되어있는지 여부
     */
    static boolean isInitialized(Context context) {
        // Both the app key and the URL must be stored. Every public event entry point checks this
        // first.
        return getStoredString(context, APP_KEY_KEY) != null && getAnalyticsUrl(context) != null;
    }

    /**
     * Checks run in order, and the first failure returns false without storing anything.
     */
    static boolean initialize(Context context, String endpoint, String apiKey) {
        if (context == null) {
            PushLogger.logErrorMessage("Fail to initialize because of context is null in PushAnalytics");
            return false;
        }

        if (TextUtils.isEmpty(endpoint)) {
            PushLogger.logErrorMessage("Fail to initialize because of url is null or empty in PushAnalytics");
            return false;
        }

        if (TextUtils.isEmpty(apiKey)) {
            PushLogger.logErrorMessage("Fail to initialize because of appKey is null or empty in PushAnalytics");
            return false;
        }

        // Set before the write, so it stays set even if commit fails.
        appContext = context.getApplicationContext();
        SharedPreferences sharedPreferences = context.
                getSharedPreferences(ANALYTICS_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as given; the https upgrade happens on each read in getAnalyticsUrl.
        editor.putString(ANALYTICS_URL_KEY, endpoint);
        editor.putString(APP_KEY_KEY, apiKey);

        // commit writes synchronously, so isInitialized sees the values as soon as this returns
        // true.
        return editor.commit();
    }

    @Nullable
    private static String getAppKey(Context context) {
        return getStoredString(context, APP_KEY_KEY);
    }

    @Nullable
    private static String getAnalyticsUrl(Context context) {
        String endpoint = getStoredString(context, ANALYTICS_URL_KEY);
        // A null or empty stored URL is returned unchanged, so isInitialized reports false for
        // null only; an empty string would pass that check.
        if (TextUtils.isEmpty(endpoint)) {
            return endpoint;
        }
        // Applied on every read, so stored values keep the scheme initialize was given.
        return UrlSchemes.upgradeToHttpsIfNeeded(endpoint);
    }
}
