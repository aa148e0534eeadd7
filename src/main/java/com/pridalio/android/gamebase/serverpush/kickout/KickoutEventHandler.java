/*
 * Carries out a kickout push. It records the caller's callback under the push's stamp and ignores
 * a second push whose stamp is still pending. Then, if a user id was read at construction, it
 * stops the heartbeat, logs out and disconnects the web socket as the push's flags ask. It then
 * either resolves at once or starts KickoutAlertActivity. Resolving removes the stamp's callback
 * from a shared static map and sends it the type and data, so each stamp is answered at most once.
 * The activity calls back through a static KickoutCallback that every new handler replaces with
 * one bound to itself.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.Heartbeat;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The type Kickout event handler.
 */
public class KickoutEventHandler extends ServerPushEventHandler {
    /**
     * Overwritten by every constructor, so the alert activity reaches whichever handler was
     * constructed last.
     */
    private static KickoutCallback callback;
    /**
     * Shared by all handlers and keyed by stamp; an entry lives from handle until resolve removes
     * it, and its presence is what makes duplicate pushes be ignored.
     */
    private static Map<String, ServerPushEventCallback> pendingCallbacks = new ConcurrentHashMap<>();

    private String stamp;

    /**
     * The User id.
     */
    public String userId = Gamebase.getUserID();

    /**
     * The Context.
     */
    public Context context = GamebaseSystemInfo.getInstance().getApplicationContext();

    /**
     * Instantiates a new Kickout event handler.
     *
     * @param pushData the push data
     */
    public KickoutEventHandler(ServerPushData pushData) {
        super(pushData);

        callback = new KickoutCallback() {
            @Override
            public void onResult(String stamp) {
                resolve(stamp);
            }
        };
    }

    private void resolve(String stamp) {
        // remove rather than get, so a second resolve for the same stamp finds nothing and sends
        // no further message.
        ServerPushEventCallback callback = pendingCallbacks.remove(stamp);
        if (callback != null) {
            Logger.d("KickoutEventHandler", "Resolving kickout callback.");
            callback.onMessage(createEventMessage());
        }
    }

    /**
     * Gets callback.
     *
     * @return the callback
     */
    public static KickoutCallback getCallback() {
        return callback;
    }

    private String getPopupText(String key) {
        String displayLanguage = Gamebase.getDisplayLanguageCode();
        // With no popup map there is no text; showKickoutAlert catches this and uses the fallback text.
        if (pushData.popupMap == null) {
            throw new IllegalStateException("ServerPushMessage does not have the popup.");
        }

        String defaultLanguage = (String) pushData.popupMap.get("defaultLanguage");
        Map<String, Map<String, String>> messages = (Map<String, Map<String, String>>) pushData.popupMap.get("messages");
        Map<String, String> paramMap = messages.get(displayLanguage);
        // Example: with display language "fr", messages only for "en" and defaultLanguage "en",
        // the "en" map is used; if the default language is missing too, the next line throws
        // NullPointerException, which showKickoutAlert catches.
        if (paramMap == null) {
            Logger.i("KickoutEventHandler", "ServerPushMessage does not have the text with displayLanguage(" + displayLanguage + ").");
            Logger.i("KickoutEventHandler", "Instead of the displayLanguage(" + displayLanguage + "), server push default language(" + defaultLanguage + ") will be set.");
            paramMap = messages.get(defaultLanguage);
        }

        return paramMap.get(key);
    }

    private void showKickoutAlert() {
        // With no context no activity can be started, so the stamp is resolved at once to release
        // the pending callback.
        if (context == null) {
            Logger.e("KickoutEventHandler", "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
            resolve(stamp);
            return;
        }

        String alertTitle;
        String alertMessage;
        String alertButtonText;

        try {
            alertTitle = getPopupText("title");
            alertMessage = getPopupText("message");
            alertButtonText = DisplayLanguage.getLanguageSet().common_close_button;
        } catch (Exception e) {
            Logger.i("KickoutEventHandler", "ServerPushMessage does not have a matched text. Set default text.");
            alertTitle = "";
            alertMessage = "YOU KICKED OUT.";
            alertButtonText = "OK";
        }

        Intent intent = new Intent(context, KickoutAlertActivity.class);
        // NEW_TASK is needed because startActivity is called on the application context rather
        // than on an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alertTitle", alertTitle);
        intent.putExtra("alertMessage", alertMessage);
        intent.putExtra("alertButtonText", alertButtonText);
        // The stamp travels with the Intent so the activity can hand it back to resolve the
        // matching pending callback.
        intent.putExtra("stamp", stamp);

        context.startActivity(intent);
    }

    private void disconnectGamebase() {
        if (pushData.isDisconnect) {
            GamebaseWebSocket.getInstance().disconnect();
        }
    }

    private void stopHeartbeat() {
        if (pushData.isStopHeartbeat) {
            Heartbeat.getInstance().stop();
        }
    }

    private boolean isPopupEnabled() {
        return pushData.isPopup;
    }

    private void logoutIfNeeded() {
        if (pushData.isLogout) {
            // Logout is skipped without a context, while the heartbeat stop and disconnect still
            // run.
            if (context == null) {
                Logger.e("KickoutEventHandler", "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
                return;
            }
            Gamebase.logout(null, null);
        }
    }

    @Override
    public void handle(@NonNull ServerPushEventHandler.ServerPushEventCallback callback) {
        // Locking on the class makes the check-and-put on the stamp atomic across all handler
        // instances.
        synchronized (KickoutEventHandler.class) {
            String stamp = pushData.stamp;
            if (pendingCallbacks.containsKey(stamp)) {
                Logger.d("KickoutEventHandler", "KickoutMessage is already arrived and is on the process." +
                        "This event is ignored until all processes will be finished.");
                return;
            }

            this.stamp = stamp;
            pendingCallbacks.put(stamp, callback);
        }

        // userId was read when the handler was built; when it is null nothing more runs and the
        // callback stays pending, so later pushes with the same stamp are ignored.
        if (userId == null) {
            return;
        }

        // Each step runs only if its flag is set; with builder defaults the heartbeat stops and
        // the socket disconnects, but no logout happens.
        stopHeartbeat();
        logoutIfNeeded();
        disconnectGamebase();

        if (!isPopupEnabled()) {
            Logger.d("KickoutEventHandler",
                    "You set the enableKickoutPopup to false. " +
                            "Therefore, The Kickout Popup would be not shown.");
            // No activity will call back in this case, so the stamp is resolved here.
            resolve(stamp);

            return;
        }

        showKickoutAlert();
    }

    /**
     * The interface Kickout callback.
     */
    public interface KickoutCallback {
        /**
         * On result.
         *
         * @param stamp the stamp
         */
        void onResult(String stamp);
    }
}
