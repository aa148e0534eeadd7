// Stand-in for the Unity engine's UnityPlayer (the engine can't be had here): holds the current activity and records each message sent to Unity.
package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    /** One call of UnitySendMessage. */
    public static final class Message {
        public final String gameObject;
        public final String method;
        public final String text;

        public Message(String gameObject, String method, String text) {
            this.gameObject = gameObject;
            this.method = method;
            this.text = text;
        }

        @Override
        public String toString() {
            return "UnitySendMessage(" + gameObject + ", " + method + ", " + text + ")";
        }
    }

    public static Activity currentActivity;

    /** Every UnitySendMessage call in order; tests read and clear it. */
    public static final List<Message> sentMessages = new CopyOnWriteArrayList<>();

    /**
     * Unlike Unity, no scene object receives the message; it is only recorded.
     */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        Message message = new Message(gameObject, method, text);
        sentMessages.add(message);
        System.out.println(message);
    }
}
