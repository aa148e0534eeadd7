package com.pridalio.android.pushsdk.richmessage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridalio.android.pushsdk.internal.PushLogger;

/**
 * {@link android.app.Notification.Action}를 사용함으로써 개발사가 Notification을 직접 생성하신 경우,<br>
 * RichMessage로부터 생성되는 Action과 구분하기 위해 어떤 BroadcastReceiver를 사용할 것인지 Intent에 명시할 필요가 있습니다.<br>
 * <br>
 * {@code AndroidManifest.xml}에 다음을 추가합니다.<br>
 * <pre>
 * <code>
 * {@literal <}receiver android:name="com.pridalio.android.pushsdk.richmessage.NotificationActionReceiver"{@literal />}
 * </code>
 * </pre>
 * <br>
 * 수신한 Intent에는 {@link NotificationAction.NotificationActionKeys}에 정의된 extra가 모두 포함되어야 합니다.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns null unless the intent holds a known button type, a non-negative notification id
        // and a channel extra.
        NotificationAction action = NotificationAction.from(intent);

        if (action == null) {
            PushLogger.logWarning("Intent for Notification.Action is invalid : " + intent);
            return;
        }

        NotificationActionHandler actionHandler = null;
        // UNKNOWN has no case, so actionHandler stays null and nothing runs.
        switch (action.buttonType) {
            case REPLY:
                actionHandler = new ReplyActionHandler();
                break;
            case OPEN_APP:
                actionHandler = new AppLaunchActionHandler();
                break;
            case OPEN_URL:
                actionHandler = new UrlActionHandler();
                break;
            case DISMISS:
                actionHandler = new CancelActionHandler();
                break;
        }
        if (actionHandler != null) {
            actionHandler.handle(context, action);
        }
    }
}
