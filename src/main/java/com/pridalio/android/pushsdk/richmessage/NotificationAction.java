package com.pridalio.android.pushsdk.richmessage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * {@link BroadcastReceiver}에서 다루기 위한 {@link Notification.Action} 객체입니다.<br>
 * {@link Notification.Action}에서 다루는 데이터를 Intent로 포팅해 {@link BroadcastReceiver}에서 정상적으로 Action을 수행할 수 있습니다.
 */
final public class NotificationAction extends Intent {

    /**
     * {@link Notification.Action}을 수행하는 {@link BroadcastReceiver}에서 사용되는 Intent의 extra key입니다.
     */
    static final class NotificationActionKeys {
        /**
         * Action의 버튼 종류를 저장한 extra입니다.<br>
         * {@link ButtonInfo.ButtonType} 중 하나가 문자열의 형태로 저장됩니다.
         *
         * @see ButtonInfo.ButtonType
         */
        static final String BUTTON_TYPE_EXTRA = "toast.push.richmessage.button.type";

        /**
         * Action이 발생된 알림의 ID에 대한 extra입니다.
         */
        static final String NOTIFICATION_ID_EXTRA = "toast.push.richmessage.notification.id";

        /**
         * Action이 발생된 채널에 대한 extra입니다.
         */
        static final String NOTIFICATION_CHANNEL_EXTRA = "toast.push.richmessage.notification.channel";
    }

    private Intent intent;
    ButtonInfo.ButtonType buttonType;
    int notificationId;
    String channel;
    private EnumMap<ActionParameterKey, String> parameters;

    private NotificationAction(Intent intent, ButtonInfo.ButtonType buttonType, int notificationId, String channel, EnumMap<ActionParameterKey, String> parameters) {
        // Copies the source intent so its existing extras, including RemoteInput results, are
        // kept.
        super(intent);

        // 버튼에 대한 정보를 설정합니다.
        this.putExtra(NotificationActionKeys.BUTTON_TYPE_EXTRA, buttonType.toString());

        // 알림에 대한 정보를 설정합니다.
        this.putExtra(NotificationActionKeys.NOTIFICATION_ID_EXTRA, notificationId);
        this.putExtra(NotificationActionKeys.NOTIFICATION_CHANNEL_EXTRA, channel);

        // 기존에 전달된 parameter들을 추가합니다.
        Uri.Builder uriBuilder = new Uri.Builder().scheme("notification").authority("action").appendQueryParameter("uuid", UUID.randomUUID().toString());
        this.setData(uriBuilder.build());
        // Parameters are written as string extras named after the enum, which from() reads back.
        for (Map.Entry<ActionParameterKey, String> entry : parameters.entrySet()) {
            String key = entry.getKey().toString();
            String value = entry.getValue();
            this.putExtra(key, value);
        }

        this.intent = intent;
        this.buttonType = buttonType;
        this.notificationId = notificationId;
        this.channel = channel;
        this.parameters = parameters;
    }

    private NotificationAction(NotificationActionBuilder builder) {
        this(
                NotificationActionBuilder.getIntent(builder),
                NotificationActionBuilder.getButtonType(builder),
                NotificationActionBuilder.getNotificationId(builder),
                NotificationActionBuilder.getChannel(builder),
                NotificationActionBuilder.getParameters(builder)
        );
    }

    private int getNotificationId() {
        return this.notificationId;
    }

    /**
     * {@link NotificationActionBuilder}를 호출하면서 {@link Intent}를 만드는 편의 메소드입니다.
     *
     * @param payload {@link Notification}으로 부터 여기로 전달된 데이터 셋
     * @return Prepared 빌더
     */
    public static NotificationActionBuilder builderFromMap(Context context, Map<String, String> payload) {
        // The intent targets NotificationActionReceiver explicitly, and every payload entry
        // becomes a string extra.
        Intent intent = new Intent(context, NotificationActionReceiver.class);
        for (Map.Entry<String, String> entry : payload.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        return new NotificationActionBuilder(intent);
    }

    /**
     * 주어진 {@link Intent}로 빌더를 만드는 편의 메소드입니다.
     *
     * @param intent 사용할 {@link Intent}
     * @return Prepared 빌더
     */
    private static NotificationActionBuilder toBuilder(Intent intent) {
        return new NotificationActionBuilder(intent);
    }

    /**
     * 이 {@link Intent}가 유효한 Action을 생성하기 위한 최소한의 필수 정보를 충족하는지 평가합니다.
     *
     * @param intent 평가할 {@link Intent}
     * @return 생성된 {@link NotificationAction} 혹은 null
     */
    @Nullable
    public static NotificationAction from(Intent intent) {
        boolean valid = true;
        // All three required extras must be present before any value is read.
        valid = valid && intent.hasExtra(NotificationActionKeys.BUTTON_TYPE_EXTRA);
        valid = valid && intent.hasExtra(NotificationActionKeys.NOTIFICATION_ID_EXTRA);
        valid = valid && intent.hasExtra(NotificationActionKeys.NOTIFICATION_CHANNEL_EXTRA);

        if (!valid) {
            return null;
        }

        ButtonInfo.ButtonType buttonType = ButtonInfo.ButtonType.parse(intent.getStringExtra(NotificationActionKeys.BUTTON_TYPE_EXTRA));
        if (buttonType == ButtonInfo.ButtonType.UNKNOWN) {
            return null;
        }

        // A missing or wrong-typed id yields -1; a negative id always means invalid.
        int notificationId = intent.getIntExtra(NotificationActionKeys.NOTIFICATION_ID_EXTRA, -1);
        if (notificationId < 0) {
            return null;
        }

        // The channel is only checked for presence; its value may still be null.
        String channel = intent.getStringExtra(NotificationActionKeys.NOTIFICATION_CHANNEL_EXTRA);
        EnumMap<ActionParameterKey, String> parameters = new EnumMap<ActionParameterKey, String>(ActionParameterKey.class);
        // Only keys named in ActionParameterKey are picked up; other extras stay on the intent but
        // not in parameters.
        for (ActionParameterKey it : ActionParameterKey.values()) {
            String key = it.toString();
            if (intent.hasExtra(key)) {
                String value = intent.getStringExtra(key);
                parameters.put(it, value);
            }
        }

        // Building the action writes these same values back into the copy.
        return new NotificationAction(intent, buttonType, notificationId, channel, parameters);
    }

    /**
     * 이 액션이 발생된 채널을 가져옵니다.
     *
     * @return 이 액션에 연결된 Channel
     */
    @Nullable
    private String getChannel() {
        return this.channel;
    }

    /**
     * 지정된 {@link ButtonInfo.ButtonType}의 액션이 발생할 경우, 이 액션 버튼의 타입을 가져옵니다.
     *
     * @return 지정된 타입
     */
    @NonNull
    private ButtonInfo.ButtonType getButtonType() {
        return this.buttonType;
    }

    /**
     * 이 알림 액션의 내부에 전달되는 {@link Intent}를 가져옵니다.<br>
     * {@link RemoteInput} 등으로 부터 데이터를 추출할 때 사용합니다.
     *
     * @return 알림 액션에서 전달되어 {@link Receiver}에서 사용되는 Intent
     */
    @NonNull
    private Intent getIntent() {
        return this.intent;
    }

    /**
     * 지정한 파라미터를 가져옵니다.<br>
     * 지정한 키가 없는경우, null이 반환될 수 있습니다.<br>
     * 사용자가 임의로 지정한 값을 전달하거나 {@link ButtonInfo.ButtonType#REPLY} 등에서 사용할 때 활용할 수 있습니다.
     *
     * @param parameterKey 지정할 key
     * @return 해당 키에 설정된 값 혹은 null
     */
    public final String getParameter(ActionParameterKey parameterKey) {
        // Returns null when the key was not set.
        return parameters.get(parameterKey);
    }

    public static final class NotificationActionBuilder {

        Intent intent;
        ButtonInfo.ButtonType buttonType;
        int notificationId;
        String channel;
        EnumMap<ActionParameterKey, String> parameters;

        private NotificationActionBuilder(Intent intent) {
            this.intent = intent;
            // Starts with empty parameters; notificationId defaults to 0 and buttonType and
            // channel to null.
            this.parameters = new EnumMap<ActionParameterKey, String>(ActionParameterKey.class);
        }

        private static Intent getIntent(NotificationActionBuilder notificationActionBuilder) {
            return notificationActionBuilder.intent;
        }

        public final NotificationActionBuilder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public final NotificationActionBuilder setButtonType(ButtonInfo.ButtonType buttonType) {
            this.buttonType = buttonType;
            return this;
        }

        public final NotificationActionBuilder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        private static ButtonInfo.ButtonType getButtonType(NotificationActionBuilder notificationActionBuilder) {
            return notificationActionBuilder.buttonType;
        }

        private static int getNotificationId(NotificationActionBuilder notificationActionBuilder) {
            return notificationActionBuilder.notificationId;
        }

        private static String getChannel(NotificationActionBuilder notificationActionBuilder) {
            return notificationActionBuilder.channel;
        }

        /**
         * A raw EnumMap is returned, which the constructor accepts through an unchecked
         * conversion.
         */
        private static EnumMap getParameters(NotificationActionBuilder notificationActionBuilder) {
            return notificationActionBuilder.parameters;
        }

        /**
         * Putting the same key again replaces the earlier value.
         */
        public final NotificationActionBuilder putParameter(ActionParameterKey key, String value) {
            parameters.put(key, value);
            return this;
        }

        /**
         * 지금까지 설정된 값에 대한 {@link NotificationAction} 인스턴스를 생성합니다.
         *
         * @return 생성된 인스턴스
         */
        public final NotificationAction build() {
            // Throws NullPointerException if no button type was set.
            return new NotificationAction(this);
        }
    }
}
