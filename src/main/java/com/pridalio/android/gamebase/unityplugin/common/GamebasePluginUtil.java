/*
 * Static helpers that build the error domains and log prefixes the Unity plugins use, and that
 * send an error reply back to the object that made a request.
 */
package com.pridalio.android.gamebase.unityplugin.common;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.unityplugin.communicator.UnityMessageSender;
import com.pridalio.android.gamebase.unityplugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;

/**
 * Helpers shared by the Unity plugins: error domains, log prefixes and error replies.
 */
public class GamebasePluginUtil {
    public static String tag = "GamebasePlugin";

    /**
     * For example, makeDomain("DelegateManager") gives
     * "com.pridalio.android.gamebase.unityplugin.DelegateManager".
     */
    public static String makeDomain(String simpleClassName) {
        return "com.pridalio.android.gamebase.unityplugin." + simpleClassName;
    }

    public static String makePrefix(String simpleClassName) {
        // The trailing space separates the bracketed name from the text that makeMessage appends.
        return "[" + simpleClassName + "] ";
    }

    public static String makeMessage(String prefix, String msg) {
        return prefix + msg;
    }

    /** Answers the request with an error of the given code. */
    public static void sendMessage(UnityMessage msg, int code, String domain, Exception e) {
        // The reply goes to the request's game object and response method and echoes its scheme
        // and handle so Unity can match it; its data fields are null.
        UnityMessageSender.getInstance().sendMessage(msg.gameObjectName, msg.responseMethodName,
                new NativeMessage(msg.scheme, msg.handle, GamebaseError.newError(domain, code, e), null, null));
    }
}
