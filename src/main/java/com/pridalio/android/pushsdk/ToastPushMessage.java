package com.pridalio.android.pushsdk;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;
import com.tencent.android.tpush.XGPushTextMessage;
import com.pridalio.android.pushsdk.richmessage.RichMessage;
import com.pridalio.android.pushsdk.richmessage.RichMessageFactory;
import com.pridalio.android.pushsdk.util.HtmlUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrap class of Toast message
 * <p>This class is immutable and contains the informations compatible with {@link RemoteMessage} in payload.</p>
 */
public class ToastPushMessage {

    private CharSequence title;
    private CharSequence body;
    private RichMessage richMessage;
    @NonNull private Map<String, String> extras;

    /**
     * Title and body are kept as the spanned text from HtmlUtils.fromHtml, so getTitle and getBody
     * return formatted CharSequences rather than the raw strings.
     */
    private ToastPushMessage(@NonNull String title, @NonNull String body, @Nullable RichMessage richMessage,
                             @NonNull Map<String, String> extras) {
        this.title = HtmlUtils.fromHtml(title);
        this.body = HtmlUtils.fromHtml(body);
        this.richMessage = richMessage;
        // The extras map is stored as passed, not copied; fromRemoteMessage passes the map from
        // RemoteMessage.getData, so changes made through getExtras reach that map.
        this.extras = extras;
    }

    /**
     * Convert {@link ToastPushMessage} from {@link Bundle}
     * @param bundle A bundle including notification information
     * @return toastPushMessage
     */
    @Nullable
    public static ToastPushMessage fromBundle(@NonNull Bundle bundle) {
        String title = bundle.getString("title");
        String body = bundle.getString("body");

        // A bundle without both a title and a body is not treated as a push message; callers must
        // handle the null result.
        if (title == null || body == null) {
            return null;
        }

        Map<String, String> extras = new HashMap<>();
        // Every non-null bundle value becomes a string extra, including title and body, so extras
        // mirror the whole bundle. For example, an int 3 is stored as "3".
        for (String k : bundle.keySet()) {
            Object v = bundle.get(k);
            if (v != null) {
                extras.put(k, v.toString());
            }
        }

        // The rich message is read from the same bundle; a null result means no rich message, as
        // hasRichMessage reports.
        RichMessage richMessage = RichMessageFactory.fromBundle(bundle);
        return new ToastPushMessage(title, body, richMessage, extras);
    }

    /**
     * Convert {@link ToastPushMessage} from {@link RemoteMessage}
     * @param message A {@link RemoteMessage} including notification information
     * @return toastPushMessage
     */
    @Nullable
    public static ToastPushMessage fromRemoteMessage(@NonNull RemoteMessage message) {
        RemoteMessage.Notification notification = message.getNotification();
        // Data-only messages have no notification part and yield null here.
        if (notification == null) {
            return null;
        }

        ToastPushMessage toastPushMessage = null;
        // A notification that is missing its title or body yields null, the same rule fromBundle
        // applies.
        if (notification.getTitle() != null && notification.getBody() != null) {
            Map<String, String> extras = message.getData();
            // getData may return null, so an empty map keeps the non-null contract of getExtras.
            if (extras == null) { extras = new HashMap<>(); }
            toastPushMessage = new ToastPushMessage(notification.getTitle(), notification.getBody(),
                    RichMessageFactory.fromMap(extras), extras);
        }

        return toastPushMessage;
    }

    /**
     * Unlike the other factories, this one never returns null. Title and content are passed
     * through without a null check.
     */
    public static ToastPushMessage fromXGPushTextMessage(@NonNull XGPushTextMessage xgPushTextMessage) {
        Map<String, String> extras = new HashMap<>();

        String customContent = xgPushTextMessage.getCustomContent();

        if(customContent != null) {
            try {
                // Custom content is expected to be a JSON object; each top-level value is stored
                // through toString, so nested objects become JSON text.
                JSONObject json = new JSONObject(customContent);
                Iterator<String> keys = json.keys();

                while(keys.hasNext()) {
                    String key = keys.next();
                    Object value = json.get(key);

                    if(value != null) {
                        extras.put(key, value.toString());
                    }
                }
            }
            catch(JSONException e) {
            }
        }

        return new ToastPushMessage(
                xgPushTextMessage.getTitle(),
                xgPushTextMessage.getContent(),
                (customContent != null) ? RichMessageFactory.fromJsonString(customContent) : null,
                extras);
    }

    /**
     * Returns the body of notification
     * @return body of notification
     */
    public CharSequence getBody() {
        return body;
    }

    /**
     * Returns the data carried with the message
     * @return information object
     */
    @NonNull
    public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Returns information to support Rich message
     * @return information object. 'null' means no Rich message
     */
    public RichMessage getRichMessage() {
        return richMessage;
    }

    /**
     * Returns the title of notification
     * @return title of notification
     */
    public CharSequence getTitle() {
        return title;
    }

    /**
     * Returns whether Rich message is included in Payload
     * @return If true, it means Rich message exists
     */
    public boolean hasRichMessage() {
        return richMessage != null;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "ToastPushMessage"
                + "("
                + "title="
                + getTitle()
                + ", body="
                + getBody()
                + ", richMessage="
                + getRichMessage()
                + ", extras="
                + getExtras()
                + ")";
    }
}
