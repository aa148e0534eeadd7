package com.pridalio.android.gamebase.serverpush;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * The type Server push data.
 */
public final class ServerPushData extends ValueObject {

    /**
     * The Type.
     */
    public String type;
    /**
     * The Stamp.
     */
    public String stamp;
    /**
     * The Version.
     */
    public String version;
    /**
     * The Data.
     */
    public String data;
    /**
     * The Is disconnect.
     */
    public boolean isDisconnect;
    /**
     * The Is stop heartbeat.
     */
    public boolean isStopHeartbeat;
    /**
     * The Is popup.
     */
    public boolean isPopup;
    /**
     * The Is logout.
     */
    public boolean isLogout;

    /**
     * The Popup map.
     */
    public Map<String, Object> popupMap;

    /**
     * The Extra data.
     */
    public String extraData;

    /**
     * Only the builder-taking constructor can populate an instance; this no-arg form exists so
     * nothing else constructs an empty one.
     */
    private ServerPushData() {
    }

    /**
     * Instantiates a new Server push data.
     *
     * @param builder the builder
     */
    public ServerPushData(@NonNull ServerPushDataBuilder builder) {
        // Fields are copied one by one from the builder, so a field added to the builder stays
        // unset here until it is also assigned below.
        type = builder.type;
        stamp = builder.stamp;
        version = builder.version;
        data = builder.data;
        isDisconnect = builder.disconnect;
        isStopHeartbeat = builder.stopHeartbeat;
        isPopup = builder.popup;
        isLogout = builder.logout;
        // The map reference itself is shared with the builder, not copied, so later changes
        // through that reference show up here too.
        popupMap = builder.popupMap;
        extraData = builder.extraData;
    }

    /**
     * The type Server push data builder.
     */
    public static class ServerPushDataBuilder {
        /**
         * The four values given to the constructor are final; everything else is optional and set
         * through chained setters.
         */
        private final String type;
        private final String stamp;
        private final String version;
        private final String data;
        private String extraData;
        private Map<String, Object> popupMap;
        /**
         * Defaults when a setter is not called: disconnect, stop the heartbeat and show a popup,
         * but do not log out.
         */
        private boolean disconnect = true;
        private boolean stopHeartbeat = true;
        private boolean popup = true;
        private boolean logout = false;

        /**
         * Instantiates a new Server push data builder.
         *
         * @param type    the type
         * @param stamp   the stamp
         * @param version the version
         * @param data    the data
         */
        public ServerPushDataBuilder(@NonNull String type,
                                     @NonNull String stamp,
                                     @NonNull String version,
                                     @NonNull String data) {
            this.type = type;
            this.stamp = stamp;
            this.version = version;
            this.data = data;
        }

        /**
         * Sets extra data.
         *
         * @param extraData the extra data
         * @return this builder
         */
        public ServerPushDataBuilder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        /**
         * Sets popup map.
         *
         * @param popupMap the popup map
         * @return this builder
         */
        public ServerPushDataBuilder setPopupMap(Map<String, Object> popupMap) {
            this.popupMap = popupMap;
            return this;
        }

        /**
         * Sets disconnect.
         *
         * @param disconnect the disconnect
         * @return this builder
         */
        public ServerPushDataBuilder setDisconnect(boolean disconnect) {
            this.disconnect = disconnect;
            return this;
        }

        /**
         * Build server push data.
         *
         * @return the server push data
         */
        public ServerPushData build() {
            // Each call builds a new instance from the builder's current values, so one builder
            // can produce several objects.
            return new ServerPushData(this);
        }

        /**
         * Sets stop heartbeat.
         *
         * @param stopHeartbeat the stop heartbeat
         * @return this builder
         */
        public ServerPushDataBuilder setStopHeartbeat(boolean stopHeartbeat) {
            this.stopHeartbeat = stopHeartbeat;
            return this;
        }

        /**
         * Sets popup.
         *
         * @param popup the popup
         * @return this builder
         */
        public ServerPushDataBuilder setPopup(boolean popup) {
            this.popup = popup;
            return this;
        }

        /**
         * Sets logout.
         *
         * @param logout the logout
         * @return this builder
         */
        public ServerPushDataBuilder setLogout(boolean logout) {
            this.logout = logout;
            return this;
        }
    }
}
