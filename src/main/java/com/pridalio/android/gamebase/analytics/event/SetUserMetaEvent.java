/*
 * Presence request with the API id fixed to "setUserMeta"; subclasses add the payload.
 */
package com.pridalio.android.gamebase.analytics.event;

public class SetUserMetaEvent extends PresenceEvent {

    /**
     * @param params {@link EventParams}
     */
    public SetUserMetaEvent(EventParams params) {
        super("setUserMeta", params);
    }
}
