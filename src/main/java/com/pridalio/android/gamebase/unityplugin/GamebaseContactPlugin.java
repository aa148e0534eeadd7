package com.pridalio.android.gamebase.unityplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.UnityMessageSender;
import com.pridalio.android.gamebase.unityplugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

public class GamebaseContactPlugin {
    /**
     * Both are derived from the class's simple name; domain tags the error sent to Unity and
     * prefix tags the log line.
     */
    private String domain = GamebasePluginUtil.makeDomain(GamebaseContactPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseContactPlugin.class.getSimpleName());

    private class GamebaseContact {
        public static final String CONTACT_API_OPEN_CONTACT = "gamebase://openContact";
    }

    public GamebaseContactPlugin() {
        // Registration happens in the constructor, so the scheme is served only once an instance
        // exists.
        DelegateManager.getInstance().addAsyncDelegate(GamebaseContact.CONTACT_API_OPEN_CONTACT, new DelegateManager.AsyncListener() {
            @Override
            public void onAsyncDelegate(final UnityMessage message) {
                openContact(message);
            }
        });
    }

    /**
     * Open contact.
     *
     * @param message the contact message
     */
    private void openContact(final UnityMessage message) {
        try {
            Gamebase.Contact.openContact(UnityPlayer.currentActivity, new GamebaseCallback() {
                @Override
                public void onCallback(final GamebaseException e) {
                    // The message's scheme and handle are echoed back so the Unity side can match
                    // this response to its request; the exception is passed through as received.
                    UnityMessageSender.getInstance().sendMessage(
                            message.gameObjectName,
                            message.responseMethodName,
                            new NativeMessage(message.scheme, message.handle, e, null, null));
                }
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }
}
