/*
 * Picks the handler for an incoming server push by its type string. The types "appKickout" and
 * "transferKickout" get a KickoutEventHandler. Any other type gets an inline handler that only
 * logs a warning and forwards the push's type and data to the callback.
 */
package com.pridalio.android.gamebase.serverpush;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.kickout.KickoutEventHandler;

/**
 * A factory for creating ServerPushEventHandler objects.
 */
public class ServerPushEventHandlerFactory {
    /**
     * Create handler for the server push event.
     *
     * @param pushData the push data
     * @return the server push event handler
     */
    public ServerPushEventHandler createHandler(@NonNull ServerPushData pushData) {
        String type = pushData.type;
        // The match ignores case, so "AppKickout" also selects the kickout handler; a null type
        // would throw NullPointerException here, since the annotation does not enforce it.
        if (type.equalsIgnoreCase("appKickout") ||
                type.equalsIgnoreCase("transferKickout")) {
            return new KickoutEventHandler(pushData);
        }

        return new ServerPushEventHandler(pushData) {
            @Override
            public void handle(ServerPushEventCallback pushEventCallback) {
                Logger.w(
                        "ServerPushEventHandlerFactory",
                        "The ServerPushType(" + type + ") is not defined internally. Therefore, there is nothing to do."
                );
                // The callback may be null here; the push is then only logged.
                if (pushEventCallback != null) {
                    pushEventCallback.onMessage(createEventMessage());
                }
            }
        };
    }
}
