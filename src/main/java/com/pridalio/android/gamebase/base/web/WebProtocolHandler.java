/*
 * Dispatches custom-scheme URLs through a two-level map, scheme then action, with both keys
 * lowercased with Locale.US when stored and when looked up. setProtocol fills the map, and
 * shouldHandleCustomScheme parses a URL and forwards it to the matching handler. writeToParcel and
 * CREATOR copy the map through nested Bundles so the registry survives the trip in an Intent.
 */
package com.pridalio.android.gamebase.base.web;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Registry of ProtocolHandlers by scheme and action: a URL scheme://action?... goes to the handler
 * set for that scheme and action. Schemes and actions match without regard to case, as URI schemes
 * and host names do.
 */
public class WebProtocolHandler implements ProtocolHandler {
    private static final String TAG = "WebProtocolHandler";

    /**
     * Inner maps are created on first use by setProtocol and are never removed.
     */
    private final Map<String, Map<String, ProtocolHandler>> protocols = new HashMap<>();

    public WebProtocolHandler() {
    }

    public static final Parcelable.Creator<WebProtocolHandler> CREATOR = new Parcelable.Creator<WebProtocolHandler>() {
        @Override
        public WebProtocolHandler createFromParcel(Parcel in) {
            WebProtocolHandler handler = new WebProtocolHandler();
            Bundle schemes = in.readBundle(WebProtocolHandler.class.getClassLoader());
            for (String scheme : schemes.keySet()) {
                Bundle actions = schemes.getBundle(scheme);
                // The inner Bundle gets the loader before getParcelable so the stored handler
                // classes can be found when they are unparcelled.
                actions.setClassLoader(WebProtocolHandler.class.getClassLoader());
                for (String action : actions.keySet()) {
                    // The keys were already lowercased when written, so lowercasing them again
                    // leaves them unchanged.
                    handler.setProtocol(scheme, action, (ProtocolHandler) actions.getParcelable(action));
                }
            }
            return handler;
        }

        @Override
        public WebProtocolHandler[] newArray(int size) {
            return new WebProtocolHandler[size];
        }
    };

    /**
     * A handler set again for the same scheme and action replaces the earlier one.
     */
    public void setProtocol(String scheme, String action, ProtocolHandler handler) {
        // Locale.US keeps case folding the same on every device; under a Turkish locale "I" would
        // lower to a dotless i and later lookups would miss.
        String schemeKey = scheme.toLowerCase(Locale.US);
        Map<String, ProtocolHandler> actions = protocols.get(schemeKey);
        if (actions == null) {
            actions = new HashMap<>();
            protocols.put(schemeKey, actions);
        }
        actions.put(action.toLowerCase(Locale.US), handler);
    }

    @Override
    public boolean shouldHandleCustomScheme(Activity activity, WebView view, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String action = uri.getHost();
        // A URL with no authority, such as "myapp:close", has a scheme but a null host, so it is
        // refused.
        if (scheme == null || action == null) {
            return false;
        }

        Map<String, ProtocolHandler> actions = protocols.get(scheme.toLowerCase(Locale.US));
        ProtocolHandler handler = actions != null ? actions.get(action.toLowerCase(Locale.US)) : null;
        if (handler == null) {
            Logger.d(TAG, "No protocol handler for " + url);
            return false;
        }
        return handler.shouldHandleCustomScheme(activity, view, url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one inner Bundle per scheme, mapping each action key to its Parcelable handler;
        // createFromParcel reads back this same shape.
        Bundle schemes = new Bundle();
        for (Map.Entry<String, Map<String, ProtocolHandler>> scheme : protocols.entrySet()) {
            Bundle actions = new Bundle();
            for (Map.Entry<String, ProtocolHandler> action : scheme.getValue().entrySet()) {
                actions.putParcelable(action.getKey(), action.getValue());
            }
            schemes.putBundle(scheme.getKey(), actions);
        }
        dest.writeBundle(schemes);
    }
}
