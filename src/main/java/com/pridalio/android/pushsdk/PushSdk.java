/*
 * Public entry point of the push SDK. The static query and register calls pass to the single
 * PushService instance in one of two forms. The legacy Map-based forms return an int error code.
 * The PushParams forms report the outcome through a result callback object. The error-code
 * constants are shared by both forms and by the service. The annotated key constants declare
 * configuration names, their value types, their defaults and which push type requires them. The
 * nested listeners take messages from GCM, FCM and Tencent XG and pass them to analytics and the
 * notification helper.
 */
package com.pridalio.android.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.pushsdk.annotations.OptionalKey;
import com.pridalio.android.pushsdk.annotations.RequiredKey;
import com.pridalio.android.pushsdk.internal.PushLogger;
import com.pridalio.android.pushsdk.internal.PushPreferences;
import com.pridalio.android.pushsdk.internal.RegistrationValidator;
import com.pridalio.android.pushsdk.richmessage.ReplyListenerRegistry;

import java.util.Map;

public class PushSdk {
	
	/**
	 * Codes returned by query and register and carried in callback results. ERROR_NONE (0) as a
	 * return value means the request was accepted and its outcome will arrive later through the
	 * callback, not that it has already succeeded.
	 */
	public static final int ERROR_NONE                 = 0;
    public static final int ERROR_SYSTEM_FAIL          = 1;
    public static final int ERROR_NETWORK_FAIL         = 2;
    public static final int ERROR_SERVER_FAIL          = 3;
    public static final int ERROR_ALREADY_IN_PROGRESS  = 4;
    public static final int ERROR_INVALID_PARAMETERS   = 5;
    public static final int ERROR_PERMISSION_REQUIRED  = 6;
    public static final int ERROR_PARSE_JSON_FAIL      = 7;

    /**
     * Legacy query callback. The info map can be null, because PushService fires it with null when
     * the registration provider fails.
     */
    @Deprecated
	public interface OnQuery {
        void fire(int error, Map<String, Object> params);
    }

    @Deprecated
	public interface OnRegister {
        void fire(int error);
    }

    /**
     * Returns ERROR_INVALID_PARAMETERS without touching the service when validation rejects the
     * arguments. Otherwise the value under KEY_ACTIVITY is cast to Context, so it must be a
     * Context or a ClassCastException follows, and the map is turned into PushParams. The
     * service's code is returned as is.
     */
    @Deprecated
	public static int query(String key, String userId, OnQuery callback, Map<String, Object> params) {
        if (!RegistrationValidator.validateRegistration(key, userId, params)) {
            return ERROR_INVALID_PARAMETERS;
        }

        Context context = (Context) params.get(KEY_ACTIVITY);
        return PushService.InstanceHolder.INSTANCE.query(PushParams.fromMap(context, key, userId, params), callback);
    }

    /**
     * Adapts the service's map-based callback by converting the info map with TokenInfo.from
     * before handing a PushQueryResult to the caller.
     */
    public static void query(@NonNull final PushParams params, @NonNull final PushQueryCallback callback) {

        int error = PushService.InstanceHolder.INSTANCE.query(params, new OnQuery() {
            @Override
            public void fire(final int error, final Map<String, Object> info) {
                callback.onQuery(new PushQueryResult(error, TokenInfo.from(info)));
            }
        });

        // A non-zero code here means the service refused the call synchronously, for example
        // ERROR_ALREADY_IN_PROGRESS (4) while another query or register is running. The caller is
        // then told directly, with null token info.
        if (error != ERROR_NONE) {
        	callback.onQuery(new PushQueryResult(error, null));
        }
    }

    @Deprecated
	public static int register(String key, String userId, OnRegister callback, Map<String, Object> params) {
        if (!RegistrationValidator.validateRegistration(key, userId, params)) {
            return ERROR_INVALID_PARAMETERS;
        }
        
        Context context = (Context) params.get(KEY_ACTIVITY);
        return PushService.InstanceHolder.INSTANCE.register(PushParams.fromMap(context, key, userId, params), callback);
    }

    /**
     * The context is captured before the call so the completion callback can reach
     * PushPreferences. A synchronous refusal is reported through the same callback with a null
     * token.
     */
    public static void register(@NonNull final PushParams params, @NonNull final PushRegisterCallback callback) {
    	
        final Context context = params.getContext();

        int error = PushService.InstanceHolder.INSTANCE.register(params, new OnRegister() {
            @Override
            public void fire(final int error) {
            	// The token is read when the service reports back, not before the call. The result
            	// therefore carries whatever preferences hold for these params at completion,
            	// including on failure codes.
            	String token = PushPreferences.getInstance(context).loadToken(params);
            	
                callback.onRegister(new PushRegisterResult(error, token));
            }
        });

        if (error != ERROR_NONE) {
        	callback.onRegister(new PushRegisterResult(error, null));
        }
    }

    /**
     * Only forwards the flag to PushLogger.
     */
    public static void setDebug(boolean flag) {
        PushLogger.setDebug(flag);
    }

    /**
     * The listener class is stored in the reply listener registry and in preferences, so a reply
     * arriving in a new process still finds it.
     */
    public static void setReplyActionListenerClass(@NonNull Context context,
                                                   @NonNull Class<? extends ReplyActionListener> listenerClass) {
        ReplyListenerRegistry.getInstance().setListenerClass(listenerClass);
        ReplyListenerRegistry.saveListenerClass(context, listenerClass);
    }


	public static String getSdkVersion() {
    	return "1.7.0";
    }
    
    /**
     * The annotations record each key's expected value type, plus the default for optional keys or
     * the push type that needs it for required keys. For example, KEY_SENDER_ID is required for
     * "GCM", KEY_ACCESS_ID and KEY_ACCESS_KEY for "TENCENT", and KEY_ACTIVITY for every type, as
     * an Activity.
     */
    @OptionalKey(defaultValue = "GCM", parameterType = String.class)
    public static final String KEY_PUSH_TYPE = "pushType";
    @RequiredKey(parameterType = String.class, pushType = "TENCENT")
    public static final String KEY_ACCESS_ID = "accessId";
    @RequiredKey(parameterType = String.class, pushType = "TENCENT")
    public static final String KEY_ACCESS_KEY = "accessKey";
    @OptionalKey(defaultValue = "https://api-push.cloud.pridalio.com", parameterType = String.class)
    public static final String KEY_SERVER_URL = "serverUrl";
    @OptionalKey(defaultValue = "https://collector-push.cloud.pridalio.com", parameterType = String.class)
    public static final String KEY_ANALYTICS_SERVER_URL = "analyticsServerUrl";
    @RequiredKey(parameterType = Activity.class)
    public static final String KEY_ACTIVITY = "activity";
    @RequiredKey(parameterType = String.class, pushType = "GCM")
    public static final String KEY_SENDER_ID = "senderId";
    @OptionalKey(defaultValue = "30.0", parameterType = double.class)
    public static final String KEY_TIMEOUT = "timeout";
    @OptionalKey(defaultValue = "US", parameterType = String.class)
    public static final String KEY_COUNTRY = "country";
    @OptionalKey(defaultValue = "en", parameterType = String.class)
    public static final String KEY_LANGUAGE = "language";
    @OptionalKey(defaultValue = "default", parameterType = String.class)
    public static final String KEY_CHANNEL = "channel";
    @OptionalKey(defaultValue = "false", parameterType = boolean.class)
    public static final String KEY_AGREE_AD = "isAdAgreement";
    @OptionalKey(defaultValue = "false", parameterType = boolean.class)
    public static final String KEY_AGREE_NIGHT_AD = "isNightAdAgreement";
    @OptionalKey(defaultValue = "false", parameterType = boolean.class)
    public static final String KEY_AGREE_NOTIFICATION = "isNotificationAgreement";

    /**
     * Provider names stored in PushType. PushType.fcm and PushType.gcm both use "GCM".
     */
    public static final String PUSH_TYPE_GCM = "GCM";
    public static final String PUSH_TYPE_ADM = "ADM";
    public static final String PUSH_TYPE_TENCENT = "TENCENT";
    
    /**
     * Hands the received bundle first to PushAnalytics and then to the notification helper,
     * unchanged.
     */
    public static class GcmListener extends GcmListenerService {

        @Override
        public void onMessageReceived(String from, Bundle data) {
            PushAnalytics.onReceived(this, data);
            com.pridalio.android.pushsdk.internal.NotificationHelper.notifyOpened(this, data);
        }
    }

    public static class FcmListener extends FirebaseMessagingService {

        @Override
        public void onMessageReceived(RemoteMessage message) {
            // A null message is dropped without analytics or a notification.
            if (message == null) {
                return;
            }

            String title;
            String body;

            // The notification payload wins when present. Otherwise the "title" and "body" data
            // entries are used, and either may be null.
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                title = notification.getTitle();
                body = notification.getBody();
            } else {
                Map<String, String> data = message.getData();
                title = data.get("title");
                body = data.get("body");
            }

            // The data entries go on to analytics and the notification too, with the title and
            // body chosen above.
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : message.getData().entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            // Written after the loop so they replace data entries of the same name. For example,
            // notification title "Hi" with data {"title":"X","k":"v"} gives a bundle holding k=v
            // and title=Hi.
            bundle.putString("title", title);
            bundle.putString("body", body);

            PushAnalytics.onReceived(this, bundle);
            com.pridalio.android.pushsdk.internal.NotificationHelper.notifyOpened(this, bundle);
        }
    }

    /**
     * Only text messages are acted on, by passing them to NotificationHelper.notifyXg. The other
     * XG callbacks are empty here.
     */
    public static class XgListener extends XGPushBaseReceiver {

        @Override
        public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result) {
        }

        @Override
        public void onUnregisterResult(Context context, int errorCode) {
        }

        @Override
        public void onSetTagResult(Context context, int errorCode, String tagName) {
        }

        @Override
        public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        }

        @Override
        public void onTextMessage(Context context, XGPushTextMessage message) {
            com.pridalio.android.pushsdk.internal.NotificationHelper.notifyXg(context, message);
        }

        @Override
        public void onNotifactionClickedResult(Context context, XGPushClickedResult result) {
        }

        @Override
        public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
        }
    }
}
