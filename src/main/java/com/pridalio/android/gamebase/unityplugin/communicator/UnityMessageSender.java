/*
 * Singleton that turns a NativeMessage into JSON text, logs it at debug level and passes it to
 * UnityPlayer.UnitySendMessage, which invokes the named method on the named Unity game object.
 */
package com.pridalio.android.gamebase.unityplugin.communicator;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.message.NativeMessage;
import com.unity3d.player.UnityPlayer;

/**
 * Sends answers and events to Unity's game objects.
 */
public class UnityMessageSender {
    private static final UnityMessageSender instance = new UnityMessageSender();

    public static UnityMessageSender getInstance() {
        return instance;
    }

    public void sendMessage(String gameObjectName, String methodName, NativeMessage message) {
        String text = message.toJsonString();
        Logger.d(GamebasePluginUtil.tag, String.format("UnitySendMessage(%s, %s) : %s", gameObjectName, methodName, text));
        // Only the JSON text crosses to Unity, so the receiving method must parse it back.
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, text);
    }
}
