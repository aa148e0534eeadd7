package com.pridalio.android.gamebase.unityplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.UnityMessageSender;
import com.pridalio.android.gamebase.unityplugin.communicator.message.NativeMessage;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * The Gamebase u3d plugin class.
 */
public class GamebasePlugin {

    // Domain.
    private String domain;

    // Prefix.
    private String prefix;

    // Handle for Observer.
    private int observerHandle;

    // Unity game object name for Observer.
    private String observerGameObjectName;

    // Unity method name for Observer.
    private String observerResponseMethodName;

    // Handle for Server push event.
    private int pushEventHandle;

    // Unity game object name for Server push event.
    private String pushEventGameObjectName;

    // Unity method name for Server push event.
    private String pushEventResponseMethodName;

    /**
     * Scheme strings that serve as lookup keys for the delegates registered in the constructor.
     * The two ADD schemes are also stamped on event messages the listeners push to Unity.
     */
    private class GamebaseAPI {
        // Initializing GamebaseSDK
        public final static String GAMEBASE_API_INITIALIZE              = "gamebase://initialize";

        // Set debug mode
        public final static String GAMEBASE_API_SET_DEBUG_MODE          = "gamebase://setDebugMode";

        // GamebaseSDK Version
        public final static String GAMEBASE_API_GET_SDK_VERSION         = "gamebase://getSDKVersion";

        /**
         * Account
         */
        public final static String GAMEBASE_API_GET_USERID              = "gamebase://getUserID";

        /**
         * Sync scheme; the handler returns the SDK token string, or "" when the SDK gives null or
         * throws.
         */
        public final static String GAMEBASE_API_GET_ACCESSTOKEN         = "gamebase://getAccessToken";

        /**
         * Sync scheme; the handler returns the provider name of the last login, or "" when none is
         * available.
         */
        public final static String GAMEBASE_API_GET_LAST_LOGGED_IN_PROVIDER  = "gamebase://getLastLoggedInProvider";

        /**
         * Locale
         */
        public final static String GAMEBASE_API_GET_LANGUAGE_CODE       = "gamebase://getLanguageCode";

        /**
         * Sync scheme for the device's own language code, as opposed to the SDK language code
         * under GAMEBASE_API_GET_LANGUAGE_CODE.
         */
        public final static String GAMEBASE_API_GET_DEVICE_LANGUAGE_CODE = "gamebase://getDeviceLanguageCode";

        /**
         * Carrier code and carrier name are separate schemes, each answered by its own getter.
         */
        public final static String GAMEBASE_API_GET_CARRIER_CODE        = "gamebase://getCarrierCode";

        /**
         * Sync scheme for the carrier name, answered with "" when the SDK reports none.
         */
        public final static String GAMEBASE_API_GET_CARRIER_NAME        = "gamebase://getCarrierName";

        /**
         * Three country-code schemes follow: the general one, the USIM one and the device one,
         * each forwarded to its matching Gamebase call.
         */
        public final static String GAMEBASE_API_GET_COUNTRY_CODE        = "gamebase://getCountryCode";

        /**
         * Sync scheme for the country code read from the USIM.
         */
        public final static String GAMEBASE_API_GET_COUNTRY_CODE_OF_USIM    = "gamebase://getCountryCodeOfUSIM";

        /**
         * Sync scheme for the device country code.
         */
        public final static String GAMEBASE_API_GET_COUNTRY_CODE_OF_DEVICE  = "gamebase://getCountryCodeOfDevice";

        /**
         * Device
         */
        public final static String GAMEBASE_API_IS_SANDBOX              = "gamebase://isSandbox";

        /**
         * Display language code
         */
        public final static String GAMEBASE_API_SET_DISPLAY_LANGUAGE_CODE   = "gamebase://setDisplayLanguageCode";

        /**
         * Paired with the set scheme above; the getter reads back whatever display language code
         * the SDK currently holds.
         */
        public final static String GAMEBASE_API_GET_DISPLAY_LANGUAGE_CODE   = "gamebase://getDisplayLanguageCode";

        /**
         * Event
         */
        public final static String GAMEBASE_API_ADD_OBSERVER            = "gamebase://addObserver";

        /**
         * Removing needs no payload; the handler resets the stored observer target and unregisters
         * the shared listener.
         */
        public final static String GAMEBASE_API_REMOVE_OBSERVER         = "gamebase://removeObserver";

        // Server Push
        public final static String GAMEBASE_API_ADD_SERVER_PUSH_EVENT       = "gamebase://addServerPushEvent";

        /**
         * Mirrors the observer removal, but for the server push listener and its own set of target
         * fields.
         */
        public final static String GAMEBASE_API_REMOVE_SERVER_PUSH_EVENT    = "gamebase://removeServerPushEvent";
    }

    // Gamebase Plugin constructor.
    public GamebasePlugin() {
        // Initialize.
        domain = GamebasePluginUtil.makeDomain(GamebasePlugin.class.getSimpleName());
        // The prefix is put into every warning log line, while the domain goes into the error
        // replies sent from initialize.
        prefix = GamebasePluginUtil.makePrefix(GamebasePlugin.class.getSimpleName());

        // A handle of -1 marks that no observer target is registered; removeObserver resets it to
        // this value.
        observerHandle = -1;
        // The target name and method stay null until addObserver stores them; removeObserver sets
        // them to "" rather than back to null.
        observerGameObjectName = null;
        observerResponseMethodName = null;
        
        // The server push handle uses the same -1 convention, kept separate so the observer and
        // push targets can differ.
        pushEventHandle = -1;
        // Null until addServerPushEvent runs; removeServerPushEvent sets it to "".
        pushEventGameObjectName = null;
        // Together with the game object name, this names the Unity method that receives each push
        // event.
        pushEventResponseMethodName = null;

        // Add async delegate helper.
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.GAMEBASE_API_INITIALIZE,
            new DelegateManager.AsyncListener() {
                // Registered as async because initialize replies later from the SDK callback
                // instead of returning a value here.
                @Override
                public void onAsyncDelegate(UnityMessage message) {
                    // Delegates into the outer instance, so the handler shares this plugin's
                    // domain, prefix and listener fields.
                    GamebasePlugin.this.initialize(message);
                }
            }
        );

        // Async as well, but setDebugMode sends nothing back to Unity on success or on failure.
        DelegateManager.getInstance().addAsyncDelegate(GamebaseAPI.GAMEBASE_API_SET_DEBUG_MODE,
            new DelegateManager.AsyncListener() {
                @Override
                public void onAsyncDelegate(UnityMessage message) {
                    // Forwards the whole message, because the flag is read from its JSON payload.
                    GamebasePlugin.this.setDebugMode(message);
                }
            }
        );

        // Add sync delegate helper.
        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_SDK_VERSION,
            new DelegateManager.SyncListener() {
                // From here on, each sync delegate's returned string is the direct result handed
                // back for that scheme.
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // The message argument is passed along, but the SDK version lookup does not
                    // read it.
                    return GamebasePlugin.this.getSDKVersion(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_USERID,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Returns the SDK user ID, with null mapped to "".
                    return GamebasePlugin.this.getUserID(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_ACCESSTOKEN,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Returns the SDK access token, or "" when none is available.
                    return GamebasePlugin.this.getAccessToken(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_LAST_LOGGED_IN_PROVIDER,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Returns the name of the last login provider, or "".
                    return GamebasePlugin.this.getLastLoggedInProvider(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_LANGUAGE_CODE,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Answers with the language code from the SDK.
                    return GamebasePlugin.this.getLanguageCode(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_DEVICE_LANGUAGE_CODE,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Answers with the device language code.
                    return GamebasePlugin.this.getDeviceLanguageCode(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_CARRIER_CODE,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Answers with the carrier code.
                    return GamebasePlugin.this.getCarrierCode(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_CARRIER_NAME,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Answers with the carrier name.
                    return GamebasePlugin.this.getCarrierName(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Answers with the general country code.
                    return GamebasePlugin.this.getCountryCode(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE_OF_USIM,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Answers with the USIM country code.
                    return GamebasePlugin.this.getCountryCodeOfUSIM(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_COUNTRY_CODE_OF_DEVICE,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Answers with the device country code.
                    return GamebasePlugin.this.getCountryCodeOfDevice(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_IS_SANDBOX,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Answers with a JSON object string, not a bare boolean, unlike the other
                    // getters.
                    return GamebasePlugin.this.isSandbox(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_SET_DISPLAY_LANGUAGE_CODE,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // A setter routed through a sync delegate; it always returns "", so the caller
                    // gets an empty answer.
                    return GamebasePlugin.this.setDisplayLanguageCode(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_GET_DISPLAY_LANGUAGE_CODE,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Reads back the display language code set through the previous scheme.
                    return GamebasePlugin.this.getDisplayLanguageCode(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_ADD_OBSERVER,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Registration is sync; events come later through observerListener, not
                    // through this return value.
                    return GamebasePlugin.this.addObserver(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_REMOVE_OBSERVER,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Returns "" after the stored target is reset and the listener is
                    // unregistered.
                    return GamebasePlugin.this.removeObserver(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_ADD_SERVER_PUSH_EVENT,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Stores the push target before registering, so events pushed to Unity carry
                    // the caller's handle.
                    return GamebasePlugin.this.addServerPushEvent(message);
                }
            }
        );

        DelegateManager.getInstance().addSyncDelegate(GamebaseAPI.GAMEBASE_API_REMOVE_SERVER_PUSH_EVENT,
            new DelegateManager.SyncListener() {
                @Override
                public String onSyncDelegate(UnityMessage message) {
                    // Clears the push target and unregisters serverPushEventListener; the result
                    // is always "".
                    return GamebasePlugin.this.removeServerPushEvent(message);
                }
            }
        );
    }

    // Observer.
    private Observer observerListener = new Observer() {
        // One listener object per plugin instance, so add and remove pass the same reference to
        // the SDK.
        @Override
        public void onUpdate(ObserverMessage gamebaseMessage) {
            // A null message is dropped and nothing is sent to Unity.
            if (gamebaseMessage != null) {
                // The payload Unity receives is the message's toString form.
                String data = gamebaseMessage.toString();
                // The target fields are read when the event fires, so the most recent addObserver
                // call decides where it goes; before any add they are null with handle -1.
                UnityMessageSender.getInstance().sendMessage(observerGameObjectName, observerResponseMethodName,
                        new NativeMessage(GamebaseAPI.GAMEBASE_API_ADD_OBSERVER, observerHandle, null, data, null));
            }
        }
    };

    // Server push event.
    private ServerPushEvent serverPushEventListener = new ServerPushEvent() {
        // A single push listener instance, added and removed by reference like observerListener.
        @Override
        public void onReceive(ServerPushEventMessage message) {
            // Null push messages are skipped without notifying Unity.
            if (message != null) {
                // As with observer events, the payload is the message's string form.
                String data = message.toString();
                // The message is tagged with the ADD_SERVER_PUSH_EVENT scheme and the handle saved
                // by addServerPushEvent, so Unity can route it to the call that registered.
                UnityMessageSender.getInstance().sendMessage(pushEventGameObjectName, pushEventResponseMethodName,
                        new NativeMessage(GamebaseAPI.GAMEBASE_API_ADD_SERVER_PUSH_EVENT, pushEventHandle, null, data, null));
            }
        }
    };

    // Initializing Gamebase SDK
    private void initialize(final UnityMessage message) {
        // Declare variables.
        String appID;
        // These are declared outside the try so the second try block can use the parsed values.
        String appVersion;
        String zoneType;
        boolean enablePopup;
        boolean enableLaunchingStatusPopup;
        boolean enableBanPopup;
        String storeCode;
        String senderId;
        String displayLanguageCode;

        // Get data from UnityMessage object.
        try {
            // A malformed payload string throws here and ends in the INVALID_JSON_FORMAT reply
            // below.
            JSONObject jsonData = new JSONObject(message.jsonData);
            // optString yields "" and optBoolean yields false for a missing key, so absent fields
            // do not fail parsing; for example, {"appID":"a"} gives appVersion "" and enablePopup
            // false.
            appID = jsonData.optString("appID");
            appVersion = jsonData.optString("appVersion");
            zoneType = jsonData.optString("zoneType");
            enablePopup = jsonData.optBoolean("enablePopup");
            enableLaunchingStatusPopup = jsonData.optBoolean("enableLaunchingStatusPopup");
            enableBanPopup = jsonData.optBoolean("enableBanPopup");
            storeCode = jsonData.optString("storeCode");
            // The JSON key is "fcmSenderId" while the builder method is setFCMSenderId.
            senderId = jsonData.optString("fcmSenderId");
            displayLanguageCode = jsonData.optString("displayLanguageCode");
        }
        // Invalid data.
        catch (Exception e) {
            // The failure is both logged and sent back, so the Unity caller is not left waiting
            // for an async reply.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // Uses the request's own message for routing, tagged with this plugin's domain.
            GamebasePluginUtil.sendMessage(message, GamebaseError.INVALID_JSON_FORMAT, domain, e);
            // Returns early because the configuration cannot be built without the parsed values.
            return;
        }

        try {
            // The app ID and app version are constructor arguments to the builder; the other
            // settings are chained setters.
            GamebaseConfiguration.Builder builder = new GamebaseConfiguration.Builder(appID, appVersion);
            builder.setZoneType(zoneType)
                    .enablePopup(enablePopup)
                    .enableLaunchingStatusPopup(enableLaunchingStatusPopup)
                    .enableBanPopup(enableBanPopup)
                    .setStoreCode(storeCode)
                    .setFCMSenderId(senderId)
                    .setDisplayLanguageCode(displayLanguageCode);

            // Any exception from build() or from the initialize call falls through to the catch
            // below.
            GamebaseConfiguration configuration = builder.build();
            // UnityPlayer.currentActivity supplies the Android activity the SDK initializes
            // against.
            Gamebase.initialize(UnityPlayer.currentActivity, configuration,
                    new GamebaseDataCallback<LaunchingInfo>() {
                        @Override
                        public void onCallback(LaunchingInfo launchingInfo, GamebaseException gamebaseException) {
                            // When launchingInfo is null, data is "", and the SDK exception, if
                            // any, travels in the NativeMessage instead.
                            String data = launchingInfo != null ? launchingInfo.toJsonString() : "";
                            // The reply reuses the request's game object, method, scheme and
                            // handle, so Unity can pair it with the pending call.
                            UnityMessageSender.getInstance().sendMessage(message.gameObjectName, message.responseMethodName,
                                    new NativeMessage(message.scheme, message.handle, gamebaseException, data, null));
                        }
                    }
            );
        }
        catch (Exception e) {
            // This catch covers errors raised while building the configuration or starting
            // initialization.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            // Reports failure with the fixed numeric code 12001 rather than the JSON format error
            // used for bad input.
            GamebasePluginUtil.sendMessage(message, 12001, domain, e);
        }
    }

    // Set debug mode
    private void setDebugMode(final UnityMessage message) {
        // Get isDebugMode from UnityMessage object.
        try {
            // No reply is sent from this method, so the Unity side gets no confirmation either
            // way.
            JSONObject jsonData = new JSONObject(message.jsonData);
            // getBoolean throws when the key is missing or cannot be read as a boolean, and the
            // mode is then left unchanged.
            boolean isDebugMode = jsonData.getBoolean("isDebugMode");
            // The flag is forwarded to the SDK as is.
            Gamebase.setDebugMode(isDebugMode);
        }
        // Not found data.
        catch (Exception e) {
            // The failure is only logged, since this async handler has no reply path.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    // Get GamebaseSDK Version.
    private String getSDKVersion(final UnityMessage message) {
        // Starts as "", so if the SDK call throws, the caller still receives an empty string.
        String sdkVersion = "";
        try {
            sdkVersion = Gamebase.getSDKVersion();
            // A null from the SDK is turned into "", so Unity never receives null from this
            // getter.
            if (sdkVersion == null)
            {
                sdkVersion = "";
            }
        }
        catch (Exception e) {
            // Errors are logged and swallowed, and the "" default is returned.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return sdkVersion;
    }

    // Get UserID.
    private String getUserID(final UnityMessage message) {
        // Same empty-string fallback for both the null and the exception case.
        String userID = "";
        try {
            // The message is not consulted, so the answer depends only on the SDK state.
            userID = Gamebase.getUserID();
            if (userID == null)
            {
                userID = "";
            }
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return userID;
    }

    // Get Access Token.
    private String getAccessToken(final UnityMessage message) {
        // Defaults to "" so a failing token lookup still answers.
        String accessToken = "";
        try {
            // The token is returned as plain text to the Unity caller.
            accessToken = Gamebase.getAccessToken();
            if (accessToken == null)
            {
                accessToken = "";
            }
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return accessToken;
    }

    // Get ProviderName for last login.
    private String getLastLoggedInProvider(final UnityMessage message) {
        // Stays "" when the SDK throws or has no provider to report.
        String lastLoggedInProvider = "";
        try {
            lastLoggedInProvider = Gamebase.getLastLoggedInProvider();
            if (lastLoggedInProvider == null)
            {
                lastLoggedInProvider = "";
            }
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return lastLoggedInProvider;
    }

    // Get Language code.
    private String getLanguageCode(final UnityMessage message) {
        // Same null and exception handling as the other string getters.
        String languageCode = "";
        try {
            languageCode = Gamebase.getLanguageCode();
            if (languageCode == null)
            {
                languageCode = "";
            }
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return languageCode;
    }

    // Get Device Language code.
    private String getDeviceLanguageCode(final UnityMessage message) {
        // The device language code is fetched separately from the SDK language code above.
        String deviceLanguageCode = "";
        try {
            deviceLanguageCode = Gamebase.getDeviceLanguageCode();
            if (deviceLanguageCode == null)
            {
                deviceLanguageCode = "";
            }
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return deviceLanguageCode;
    }

    // Get Carrier code.
    private String getCarrierCode(final UnityMessage message) {
        // Empty unless the SDK reports a carrier code.
        String carrierCode = "";
        try {
            carrierCode = Gamebase.getCarrierCode();
            if (carrierCode == null)
            {
                carrierCode = "";
            }
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return carrierCode;
    }

    // Get Carrier name.
    private String getCarrierName(final UnityMessage message) {
        // Empty unless the SDK reports a carrier name.
        String carrierName = "";
        try {
            carrierName = Gamebase.getCarrierName();
            if (carrierName == null)
            {
                carrierName = "";
            }
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return carrierName;
    }

    // Get Country code.
    private String getCountryCode(final UnityMessage message) {
        // Empty when the SDK returns null or throws.
        String countryCode = "";
        try {
            countryCode = Gamebase.getCountryCode();
            if (countryCode == null)
            {
                countryCode = "";
            }
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return countryCode;
    }

    // Get Country code of USIM.
    private String getCountryCodeOfUSIM(final UnityMessage message) {
        // Same empty-string fallback, applied to the USIM country code.
        String countryCodeOfUSIM = "";
        try {
            countryCodeOfUSIM = Gamebase.getCountryCodeOfUSIM();
            if (countryCodeOfUSIM == null)
            {
                countryCodeOfUSIM = "";
            }
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return countryCodeOfUSIM;
    }

    // Get Country code of device.
    private String getCountryCodeOfDevice(final UnityMessage message) {
        // Same empty-string fallback, applied to the device country code.
        String countryCodeOfDevice = "";
        try {
            countryCodeOfDevice = Gamebase.getCountryCodeOfDevice();
            if (countryCodeOfDevice == null)
            {
                countryCodeOfDevice = "";
            }
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return countryCodeOfDevice;
    }

    // Get Sandbox.
    private String isSandbox(final UnityMessage message) {
        // On any failure this stays "" rather than becoming a JSON object.
        String isSandbox = "";
        try {
            // The boolean is wrapped in JSON because sync delegates can only return a string.
            JSONObject jsonData = new JSONObject();
            // A sandbox result of true yields the string {"isSandbox":true}.
            jsonData.put("isSandbox", Gamebase.isSandbox());
            isSandbox = jsonData.toString();
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return isSandbox;
    }

    // Set display language code.
    private String setDisplayLanguageCode(final UnityMessage message) {
        // The raw payload string is passed straight through as the language code, without being
        // parsed as JSON.
        Gamebase.setDisplayLanguageCode(message.jsonData);
        // Always returns "", because there is no value to report back.
        return "";
    }

    // Get display language code.
    private String getDisplayLanguageCode(final UnityMessage message) {
        // Starts as "" and is replaced only by a non-null SDK value.
        String displayLanguageCode = "";
        try {
            // Reads the display language code, which setDisplayLanguageCode may have changed.
            displayLanguageCode = Gamebase.getDisplayLanguageCode();
            if (displayLanguageCode == null)
            {
                displayLanguageCode = "";
            }
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return displayLanguageCode;
    }

    // Register event listener.
    private String addObserver(final UnityMessage message) {
        // Stores the target and then registers. A second call overwrites the stored target, so
        // events go only to the latest caller.
        try {
            // The handle is saved so each observer event sent to Unity carries it.
            observerHandle = message.handle;
            observerGameObjectName = message.gameObjectName;
            observerResponseMethodName = message.responseMethodName;
            // The listener reads the fields above, so they must be set before registration for the
            // first event to reach a target.
            Gamebase.addObserver(observerListener);
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return "";
    }

    // Unregister event listener.
    private String removeObserver(final UnityMessage message) {
        // Resets the target fields to -1 and "" before unregistering the listener.
        try {
            observerHandle = -1;
            observerGameObjectName = "";
            observerResponseMethodName = "";
            // The same observerListener reference passed to addObserver is passed here.
            Gamebase.removeObserver(observerListener);
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return "";
    }

    // Register Server push event.
    private String addServerPushEvent(final UnityMessage message) {
        // Follows the same store-then-register order as addObserver, but with the separate push
        // fields.
        try {
            pushEventHandle = message.handle;
            pushEventGameObjectName = message.gameObjectName;
            pushEventResponseMethodName = message.responseMethodName;
            // serverPushEventListener reads these three fields each time a push arrives.
            Gamebase.addServerPushEvent(serverPushEventListener);
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        return "";
    }

    // Unregister Server push event.
    private String removeServerPushEvent(final UnityMessage message) {
        // Resets the push target and then unregisters the shared push listener.
        try {
            pushEventHandle = -1;
            pushEventGameObjectName = "";
            pushEventResponseMethodName = "";
            // Uses the same listener reference that addServerPushEvent registered.
            Gamebase.removeServerPushEvent(serverPushEventListener);
        }
        catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
        // Always returns "", even when unregistering throws, since the exception is only logged.
        return "";
    }
}
