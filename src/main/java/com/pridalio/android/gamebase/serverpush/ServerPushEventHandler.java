package com.pridalio.android.gamebase.serverpush;

/**
 * Base class of the handlers for server push events.
 *
 */
public abstract class ServerPushEventHandler {
    /**
     * The Push data.
     */
    protected ServerPushData pushData;

    /**
     * Instantiates a new Server push event handler.
     *
     * @param pushData the push data
     */
    public ServerPushEventHandler(ServerPushData pushData) {
        // Subclasses read this from handle() and createEventMessage(); it is not null-checked
        // here.
        this.pushData = pushData;
    }

    /**
     * Handle.
     *
     * @param pushEventCallback the push event callback
     */
    public abstract void handle(ServerPushEventCallback pushEventCallback);

    /**
     * Create event message server push event message.
     *
     * @return the server push event message
     */
    protected ServerPushEventMessage createEventMessage() {
        // Only type and data go into the message; stamp, version and the flags stay internal.
        return new ServerPushEventMessage(pushData.type, pushData.data);
    }

    /**
     * The interface Server push event callback.
     */
    public interface ServerPushEventCallback {
        /**
         * On message.
         *
         * @param message the message
         */
        void onMessage(ServerPushEventMessage message);
    }
}
