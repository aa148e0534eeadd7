/*
 * Provides a static logging and crash-reporting facade backed by one eagerly created instance.
 * initInternal must succeed first: it builds the config, device id, session id and transport, then
 * a shared LogQueue and the LogSendThread that drains it, installs a CrashHandler and queues a
 * one-time session event. The level methods, log and the Unity path filter by level, format the
 * body, have the transport create an event and offer it to the queue. The Throwable fatal
 * overloads instead hand the report to the transport directly. The setters and custom message
 * methods edit the transport's config in place; before init, checkInitialized throws inside them
 * and their catch logs the message.
 */
package com.pridalio.android.logncrash.internal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

public final class NeloLog  {
  /**
   * Cached device id shared by every call. loadDeviceId fills it once from the prefs file, the
   * Android ID, the telephony device id or a random UUID, and reuses it after that. volatile makes
   * a value written by one thread visible to the others.
   */
  private static volatile UUID deviceUuid;
  /**
   * Custom keys must start with one or more letters, then letters, digits, underscores or hyphens.
   * matches() requires the whole key to fit, so "app_ver-2" passes while "1abc" and "a.b" fail.
   */
  private static Pattern customKeyPattern = Pattern.compile("[a-zA-Z]+[a-zA-Z0-9_-]*");
  
  /**
   * Buffer shared between the logging methods, which offer events to it, and sendThread, which is
   * built around it. A fresh queue is created on each initInternal run that gets this far.
   */
  private static LogQueue logQueue = null;
  // Worker thread that sends the queued logs.
  private static LogSendThread sendThread = null;

  /**
   * Single instance that the static API forwards to. Its initialized flag gates every call that
   * needs logBuilder.
   */
  private static NeloLog instance = new NeloLog();
  private static String projectName = null;
  private static String projectVersion = null;
  /**
   * Upper-cased session id handed to the send thread; it is "-" when setting it throws.
   */
  private static String sessionId = null;

  private static CrashHandler crashHandler = null;
  private static NeloConfigWrapper config = null;
  private static Application application = null;
  public static Context context = null;

  /**
   * Set early in initInternal and reset to false if setup throws. checkInitialized turns false
   * into a RuntimeException, which each caller catches and logs.
   */
  private boolean initialized = false;
  public static boolean isInitialized() { return instance.initialized; }

  /**
   * Constant switches: isEnabled always returns true, debugLog never prints, and the Boolean
   * getters fall back to defaultFalse when no setter has run.
   */
  private final static Boolean enabledFlag = true;
  private final static Boolean debugLogFlag = false;
  private final static Boolean defaultFalse = false;
  private final static Boolean sessionSupported = true;

  /**
   * Minimum level to send. sendLog, sendCrashLog, log and the session event all drop an event
   * whose level value is below this filter's value.
   */
  private final static LogLevel logLevelFilter = LogLevel.DEBUG;
  private final static SendPolicy defaultFilter = SendPolicy.ALL;
  private final static LogMode defaultMode = LogMode.SLIENT;


  /**
   * checkCustomMessageKey compares keys to these names ignoring case. So a custom message can't
   * take a field name: "body" or "userid" is rejected.
   */
  private String[] reservedKeywords = new String[]{
      "projectName", "projectVersion", "body","logSource", "logType", "host",
      "sendTime", "logLevel", "DmpData", "Platform",  "SdkVersion",
      "android-sdk-2.6.3",
      "SessionID", "UserID", "Carrier", "CountryCode", "DeviceModel", "Locale",
      "LogcatEvents", "LogcatMain", "LogcatRadio", "NetworkType", "Rooted"
  };

  /**
   * Transport built by initInternal; it creates every event and holds the config that the setters
   * and custom message methods change in place.
   */
  private NeloTransport logBuilder = null;

  /**
   * Static and never reset, so the session event is attempted at most once per process, even if
   * init runs again.
   */
  private static boolean sessionLogSent = false;

  public static boolean init(Application application, String collectorAddress, int port, String projectName,
                      String projectVersion, String userId) {
    // Plain Android init: no stop requested, with an empty unity name, so no unity name is set
    // and crashSessionEnabled is left alone.
    return instance.initInternal(application, collectorAddress, port, projectName, projectVersion, userId, false, "");
  }

  /**
   * Unity entry. A non-empty unityName sets the transport's unityName and turns on
   * LogSendThread.crashSessionEnabled; stopRequested is copied onto the new send thread.
   */
  public static boolean initUnity(Application application, String collectorAddress, int port, String projectName,
                           String projectVersion, String userId, boolean stopRequested, String unityName) {

    return instance.initInternal(application, collectorAddress, port, projectName, projectVersion, userId, stopRequested, unityName);
  }

  public static boolean sendUnityLog(String logLevel, String logType, String message, String dmpData) {
    // sendUnityMessageInternal does not call checkInitialized. Before init, logBuilder is null,
    // and the exception this causes is caught and reported as false.
    return instance.sendUnityMessageInternal(logLevel, logType, message, dmpData);
  }

  /**
   * Null until an init run reaches queue creation.
   */
  protected static LogQueue getLogQueue() { return logQueue; }

  public static NeloLog getInstance() { return instance; }

  private void debugLog(String message) {
    if ( debugLogFlag )
      Log.d("LOGNCRASH", message);

  }

  /**
   * Returns the transport's log type, or the fixed fallback "logncrash-logType" when not
   * initialized or when the lookup throws. getLogSourceInternal follows the same pattern with its
   * own fallback.
   */
  private String getLogTypeInternal() {
    try {
      checkInitialized();
      return logBuilder.getLogType();
    } catch (Exception e) {
      Log.e("LOGNCRASH", "[getLogTypeInternal] : + " + e.getMessage());
      return "logncrash-logType";
    }
  }

  private String getLogSourceInternal() {
    try {
      checkInitialized();
      return logBuilder.getLogSource();
    } catch (Exception e) {
      Log.e("LOGNCRASH", "[getLogSourceInternal] : + " + e.getMessage());
      return "logncrash-logSource";
    }
  }


  public static String getProjectName() { return projectName; }
  public static String getProjectVersion() { return projectVersion; }
  public static String getLogType() { return instance.getLogTypeInternal(); }
  public static String getLogSource() { return instance.getLogSourceInternal(); }


  /**
   * Reads the collector address straight from the transport config; null before init.
   */
  public static String getCollectorAddr() {

    try {
      instance.checkInitialized();
      return instance.logBuilder.config.collectorAddr;
    } catch (Exception e) {
      Log.e("LOGNCRASH", "[getCollectorAddr] : " + e.getMessage());
      return null;
    }
  }

  /**
   * Returns 0 before init, since the exception from checkInitialized is caught.
   */
  public static int getCollectorPort() {
    try {
      instance.checkInitialized();
      return instance.logBuilder.config.collectorPort;
    } catch (Exception e) {
      Log.e("LOGNCRASH", "[getCollectorPort] : " + e.getMessage());
      return 0;
    }
  }

  /**
   * Shared path for the debug through fatal(String...) overloads. It checks init, the enabled flag
   * and the level filter, formats the body, builds an event stamped with the current time, and
   * buffers it for the send thread.
   */
  private static void sendLog(LogLevel level, String logType, String body, String logSource) {
    NeloEvent event;

    try {

      instance.checkInitialized();

      if (!isEnabled()) {
        Log.w("LOGNCRASH","diasbled. don't send Log");
        return;
      }

      // Example: a level whose value is lower than DEBUG's value returns here without queueing
      // anything.
      if (logLevelFilter.getValue() > level.getValue() ) {
        Log.d("LOGNCRASH", "Log did't send. because LogLevel filterd, LogLevelFilter : "
            + logLevelFilter.name() + " / now LogLevel : " + level.name());
        return;
      }

      // 1. Format the body.
      body= StringUtil.formatValue(body, "Log");

      // 2. Create the event.
      event = instance.logBuilder.createThriftEvent(body, level.name(), System.currentTimeMillis(), null);

      // 3. Queue it for sending.
      logQueue.offerBuffered(event);

    } catch (TransportException e) {
      Log.e("LOGNCRASH","[sendInteranl] : " + e.getMessage());
    } catch (Exception e) {
      Log.e("LOGNCRASH","[sendInteranl] : " + e.getMessage());
    }

  }


  /**
   * Crash path used by the Throwable fatal overloads. After the same init, enabled and level
   * checks as sendLog, it passes the report to the transport's sendCrashReport rather than the
   * queue.
   */
  private void sendCrashLog(LogLevel level, String logType, String body, String logSource, String name, Throwable throwable) {

    try {

      checkInitialized();

      if (!isEnabled()) {
        Log.w("LOGNCRASH","diasbled. don't send Log");
        return;
      }

      if (logLevelFilter.getValue() > level.getValue() ) {
        Log.d("LOGNCRASH", "Log did't send. because LogLevel filterd, LogLevelFilter : "
            + logLevelFilter.name() + " / now LogLevel : " + level.name());
        return;
      }

      // Clears any stop request made through stopSending or initUnity before the report is passed
      // on. It is skipped when no send thread exists yet.
      if ( sendThread != null ) {
        sendThread.stopRequested = false;
      }

      logBuilder.sendCrashReport(level, logSource, logType, body, null, throwable);

    } catch (TransportException e) {
      Log.e("LOGNCRASH","[sendCrashInteranl] : " + e.getMessage());
    } catch (Exception e) {
      Log.e("LOGNCRASH","[sendCrashInteranl] : " + e.getMessage());
    }

  }


  /**
   * Like sendLog, but the throwable is passed to createThriftEvent as well.
   */
  public static void log(LogLevel logLevel, String message, Throwable exception) {
    NeloEvent event;

    try {

      instance.checkInitialized();

      if (!isEnabled()) {
        Log.w("LOGNCRASH","diasbled. don't send Log");
        return;
      }

      if (logLevelFilter.getValue() > logLevel.getValue() ) {
        Log.d("LOGNCRASH", "logLevel Filtered: " + logLevelFilter.name()
            + " > " + logLevel.getValue());
        return;
      }

      message= StringUtil.formatValue(message, "Log");
      event = instance.logBuilder.createThriftEvent(message, logLevel.name(), System.currentTimeMillis(), exception);

      // A non-null exception marks the event "HANDLED", replacing the type the transport set.
      if ( exception != null )
      {
        event.logType = "HANDLED";
      }
      logQueue.offerBuffered(event);


    } catch (TransportException e) {
      Log.e("LOGNCRASH",e.getMessage());
    } catch (Exception e) {
      Log.e("LOGNCRASH",e.getMessage());
    }
  }


  public static void fatal(String logType, String message) {
    sendLog(LogLevel.FATAL, logType, message, null);
  }

  public static void fatal(String logType, String message, String logSource) {
    sendLog(LogLevel.FATAL, logType, message, logSource);
  }


  /**
   * Both Throwable overloads go through sendCrashLog, so these reports skip the queue.
   */
  public static void fatal(Throwable exception, String logType, String body) {
    instance.sendCrashLog(LogLevel.FATAL, logType,  body, null, null, exception);
  }

  public static void fatal(Throwable exception, String logType, String body, String logSource) {
    instance.sendCrashLog(LogLevel.FATAL, logType,  body, logSource, null, exception);
  }


  public static void error(String logType, String message) {
    sendLog(LogLevel.ERROR, logType, message, null);
  }

  public static void error(String logType, String message, String logSource) {
    sendLog(LogLevel.ERROR, logType, message, logSource);
  }

  public static void warn(String logType, String message) {
    sendLog(LogLevel.WARN, logType, message, null);
  }

  public static void warn(String logType, String message, String logSource) {
    sendLog(LogLevel.WARN, logType, message, logSource);
  }

  public static void info(String logType, String message) {
    sendLog(LogLevel.INFO, logType, message, null);
  }

  public static void info(String logType, String message, String logSource) {
    sendLog(LogLevel.INFO, logType, message, logSource);
  }

  public static void debug(String logType, String message) {
    sendLog(LogLevel.DEBUG, logType, message, null);
  }

  public static void debug(String logType, String message, String logSource) {
    sendLog(LogLevel.DEBUG, logType, message, logSource);
  }


  /**
   * Blocks the calling thread until LogcatClearTask finishes, then returns its result.
   */
  public static boolean clearLogcat() {
    return instance.runLogcatClear();
  }

  public static boolean isSessionSupported() {
    return sessionSupported;
  }


  /**
   * Falls back to SendPolicy.ALL when setLogFilter was never called or was given null.
   */
  public static SendPolicy getLogFilter() {
    return instance.logFilter != null ? instance.logFilter : defaultFilter;
  }


  /**
   * The key is checked before init is, so a rejected key returns silently even before init. The
   * map is created on the first put, and a repeated key replaces its value. Example: put("level",
   * "1") is stored, while put("body", "x") is dropped as reserved.
   */
  public static void putCustomMessage(String key, String value) {

    if ( ! instance.checkCustomMessageKey(key) ) {
      instance.debugLog("[NeloLog] putCustomMessage checkCustomMessageKey is false >> return ");
      return;
    }

    try {

      instance.checkInitialized();
      instance.debugLog("[NeloLog] putCustomMessage key : " + key + " / valie : " + value);
      NeloTransport transport = instance.logBuilder;
      // Already ruled out by checkCustomMessageKey, which returns false for empty keys.
      if ( TextUtils.isEmpty(key) ) {
        throw new TransportException("CustomMessage Key is invalid");
      }
      if ( transport.config.customMessages == null ) {
        transport.config.customMessages = new HashMap<>();
      }
      transport.config.customMessages.put(key, value);

    } catch (TransportException e) {
      Log.e("LOGNCRASH","[putCustomMessageInternal] : " + e.getMessage());
    } catch (Exception e) {
      Log.e("LOGNCRASH","[putCustomMessageInternal] : " + e.getMessage());
    }
  }

  /**
   * Rejects empty keys, then reserved keywords ignoring case, then anything customKeyPattern does
   * not fully match.
   */
  private boolean checkCustomMessageKey(String customKey) {

    if ( TextUtils.isEmpty(customKey) ) {
      debugLog("[NeloLog] checkCustomMessageKey key is Empty");
      return false;
    }

    // Linear scan over the reserved list; it stops at the first hit.
    for (String kw : reservedKeywords) {
      if ( customKey.equalsIgnoreCase(kw) ) {
        debugLog("[NeloLog] checkCustomMessageKey key equal reservedKeyword : " + kw);
        return false;
      }
    }

    return customKeyPattern.matcher(customKey).matches();
  }

  /**
   * A null map or an absent key leaves nothing to remove. A key is not validated here.
   */
  public static void removeCustomMessage(String key) {

    try {

      instance.checkInitialized();
      instance.debugLog("[NeloLog] removeCustomMessage key : " + key);
      NeloTransport transport = instance.logBuilder;
      if ( transport.config.customMessages != null ) {
        transport.config.customMessages.remove(key);
      }

    } catch (Exception e) {
      Log.e("LOGNCRASH","[removeCustomMessageInternal] : " + e.getMessage());
    }

  }

  /**
   * Empties the map but keeps it, so later puts reuse it.
   */
  public static void clearCustomMessage() {

    try {

      instance.checkInitialized();
      instance.debugLog("[NeloLog] clearCustomMessage");
      NeloTransport transport = instance.logBuilder;
      if ( transport.config.customMessages != null ) {
        transport.config.customMessages.clear();
      }

    } catch (Exception e) {
      Log.e("LOGNCRASH","[clearCustomMessageInternal] :  " + e.getMessage());
    }

  }

  public final NeloTransport getLogBuilder() {
    return logBuilder;
  }

  /**
   * A null or empty type is rejected with a logged error and the current type is kept. Otherwise
   * the transport config field is replaced.
   */
  public static void setLogType(String logType) {
    try {
      instance.checkInitialized();
      instance.debugLog("[NeloLog] setLogType logType : " + logType);
      NeloTransport transport = instance.logBuilder;
      if ( logType == null || logType.length() == 0 ) {
        throw new TransportException("Log Type  is invalid");
      }
      transport.config.logType = logType;

    } catch (TransportException e) {
      Log.e("LOGNCRASH","[setLogTypeInternal] : " + e.getMessage());
    } catch (Exception e) {
      Log.e("LOGNCRASH","[setLogTypeInternal] : " + e.getMessage());
    }
  }

  /**
   * Same pattern as setLogType, for the source field.
   */
  public static void setLogSource(String logSource) {
    try {

      instance.checkInitialized();
      instance.debugLog("[NeloLog] setLogSource logSource : " + logSource);
      NeloTransport transport = instance.logBuilder;
      if ( logSource == null || logSource.length() == 0 ) {
        throw new TransportException("Log Source  is invalid");
      }
      transport.config.logSource = logSource;

    } catch (TransportException e) {
      Log.e("LOGNCRASH","[setLogSourceInternal] : " + e.getMessage());
    } catch (Exception e) {
      Log.e("LOGNCRASH","[setLogSourceInternal] : " + e.getMessage());
    }
  }

  /**
   * An invalid id is logged twice: once here, and once more by the catch below.
   */
  public static void setUserId(String userId) {
    try {

      instance.checkInitialized();
      instance.debugLog("[NeloLog] setUserID userID : " + userId);
      NeloTransport transport = instance.logBuilder;
      if ( userId == null || userId.length() == 0 ) {
        Log.e("LOGNCRASH","[Transport] setUserID : User id is invalid > " + userId);
        throw new TransportException("User id is invalid");
      }
      transport.config.userId = userId;

    } catch (TransportException e) {
      Log.e("LOGNCRASH", e.getMessage());
    } catch (Exception e) {
      Log.e("LOGNCRASH", e.getMessage());
    }
  }

  /**
   * Stored on the instance only, and read back through getLogFilter. It works before init.
   */
  public static void setLogFilter(SendPolicy filter) {
    instance.logFilter = filter;
  }

  /**
   * Has no effect before init, since sendThread stays null until initInternal creates it.
   */
  public static void setSendingEnabled(boolean enabled) {
    if ( sendThread != null )
      sendThread.setDedupEnabled(enabled);
  }

  /**
   * Also has no effect before init; a later crash report through sendCrashLog clears this request
   * again.
   */
  public static void stopSending() {
    if ( sendThread != null )
      sendThread.stopRequested = true;
  }

  /**
   * The crash report flag also drives the transport's logcatMainEnabled, matching how initInternal
   * seeds it. Before init, only the instance field changes, and initInternal copies it over later.
   */
  public static void setCrashReportEnabled(boolean enabled) {
      instance.crashReportEnabled = enabled;

      if ( instance.logBuilder != null ) {
          instance.logBuilder.logcatMainEnabled = enabled;
      }
  }

  /**
   * Mirrors into the transport's logcatRadioEnabled, as initInternal does.
   */
  public static void setLogcatEnabled(boolean enabled) {
    instance.logcatEnabled = enabled;

    if ( instance.logBuilder != null ) {
      instance.logBuilder.logcatRadioEnabled = enabled;
    }
  }

  /**
   * Mirrors into the transport's logcatEventsEnabled, as initInternal does.
   */
  public static void setAnrEnabled(boolean enabled) {
    instance.anrEnabled = enabled;

    if ( instance.logBuilder != null ) {
      instance.logBuilder.logcatEventsEnabled = enabled;
    }
  }

  /**
   * Flips a static switch in NetworkUtils; needs no init.
   */
  public static void setDebugMode(boolean enabled) {
    NetworkUtils.enabled = enabled;
  }

  /**
   * Per-instance settings stay null until a setter runs. The getters turn null into false, and
   * getLogFilter turns it into SendPolicy.ALL.
   */
  private LogMode logMode = null;
  private SendPolicy logFilter = null;
  private Boolean logcatMode = null;
  private Boolean crashReportEnabled = null;
  private Boolean logcatEnabled = null;
  private Boolean anrEnabled = null;
  private Boolean anrEnabledFlag = null;
  private Boolean unityEnabled = null;
  private LogLevel logLevel = null;

  private static boolean isEnabled() {
    return enabledFlag;
  }

  public static boolean isCrashReportEnabled() {
    return instance.getCrashReportEnabled();
  }

  public static boolean isLogcatEnabled() {
    return instance.getLogcatEnabled();
  }

  public static boolean isAnrEnabled() {
    return instance.getAnrEnabled();
  }

  private Boolean getLogcatEnabled() {
    return logcatEnabled != null ? logcatEnabled : defaultFalse;
  }

  private Boolean getAnrEnabled() {
    return anrEnabled != null ? anrEnabled : defaultFalse;
  }

  private Boolean getCrashReportEnabled() {
    return crashReportEnabled != null ? crashReportEnabled : defaultFalse;
  }

  /**
   * Guard called by nearly every public method. Each caller's catch logs the RuntimeException
   * instead of letting it escape.
   */
  private void checkInitialized() {
    if(!initialized) {
      throw new RuntimeException("Nelo2Log: NeloLog is uninitialized or disabled!");
    }
  }

  /**
   * Starts a LogcatClearTask and waits on get(), so the result is the task's Boolean. Interruption
   * or a failure inside the task gives false.
   */
  private Boolean runLogcatClear() {

    Boolean cleared;
    try {
      cleared = new LogcatClearTask(this).execute().get();
    } catch (InterruptedException e) {
      cleared = false;
    } catch (ExecutionException e) {
      cleared = false;
    }

    return cleared;
  }

  /**
   * Resolves the device id once per process. A value stored in the private prefs file wins.
   * Otherwise a name-based UUID is made from the Android ID, or from the telephony device id when
   * the Android ID is null or equals the listed value, or a random UUID is used. The result is
   * saved so later runs reuse it.
   */
  private static String loadDeviceId(Context context) {

    if ( deviceUuid == null ) {
      final SharedPreferences prefs = context.getSharedPreferences("lnc_device_id.xml", Context.MODE_PRIVATE);
      final String id = prefs.getString("lnc_device_id", null );

      if (id != null) {
        // Use the id previously computed and stored in the prefs file
        deviceUuid = UUID.fromString(id);

      } else {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Use the Android ID unless it's broken, in which case fallback on deviceId,
        // unless it's not available, then fallback on a random number which we store
        // to a prefs file
        try {
          // A null ANDROID_ID is broken too, and falls back on the telephony device id.
          if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
            // Name-based UUID, so the same Android ID always yields the same device id.
            deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
          } else {
            final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
          }
        } catch (UnsupportedEncodingException e) {
          // Wrapped only to satisfy the checked exception. This is a RuntimeException, which
          // initInternal's catch turns into a failed init.
          throw new RuntimeException(e);
        } catch (SecurityException e) {
          // No phone-state permission: fall back on the random number.
          deviceUuid = UUID.randomUUID();
        }

        // Write the value out to the prefs file
        prefs.edit().putString("lnc_device_id", deviceUuid.toString()).commit();
      }
    }

    // deviceUuid is non-null here on every path that didn't throw.
    return deviceUuid.toString();
  }


  /**
   * Unity path: the level and type arrive as strings. An empty logType keeps the transport's type,
   * and a non-empty dmpData marks the event as a Unity crash with three extra fields. A null
   * logType or dmpData throws, which is caught and returned as false.
   */
  private boolean sendUnityMessageInternal(String logLevel, String logType, String message, String dmpData) {
    try {
      NeloEvent event = logBuilder.createThriftEvent(StringUtil.formatValue(message, "Log"), logLevel,
          System.currentTimeMillis(), null);

      if ( !logType.isEmpty() ) {
        event.logType = logType;
      }

      if ( !dmpData.isEmpty() ) {
        event.addField("SymMethod", "none");
        event.addField("CrashStyle", "unity-cs");
        event.addField("DmpData", dmpData);
      }

      logQueue.offerBuffered(event);
      return true;

    } catch (TransportException e) {
      Log.e("LOGNCRASH","[sendUnityMessageInternal] : " + e.getMessage());
    } catch (Exception e) {
      Log.e("LOGNCRASH","[sendUnityMessageInternal] : " + e.getMessage());
    }
    return false;
  }


  /**
   * Setup order matters: config, flag, device id, session id, transport, queue, send thread, crash
   * handler, then the session event, which needs the queue and transport built before it. Any
   * TransportException or RuntimeException resets initialized and returns false.
   */
  private boolean initInternal(Application appRef, String collectorAddress, int port, String projectName,
                               String projectVersion, String userId,
                               boolean stopRequested, String unityName) {

    // Later calls return true without touching the project, collector address or port they pass.
    if (initialized) return true;

    try {

      application = appRef;
      // A null appRef throws here, and init returns false.
      context = appRef.getApplicationContext();

      // The config is read from the ConfigAnnotation on the Application subclass, and kept across
      // init attempts.
      if ( config == null ) {
        if ( application == null ) {
          Log.i("LOGNCRASH","[NeloLog] getConfig : empty nelo2Configuration");
        }

        config = (application == null)? new NeloConfigWrapper(null) :
            new NeloConfigWrapper(application.getClass().getAnnotation(ConfigAnnotation.class));
      }

      // Set before the remaining setup, so the checkInitialized call in the session log block
      // below passes. If the setup fails later, the catch below clears it, so a later call can
      // init again.
      initialized = true;
      String deviceIdString = loadDeviceId(context);

      NeloLog.projectName = projectName;
      NeloLog.projectVersion = projectVersion;

      // A fresh random session id on each init run; sessionId keeps the upper-cased form.
      String sessionIdFromUuid = StringUtil.formatUuid(UUID.randomUUID(), "-");
      try {
        sessionId = sessionIdFromUuid.toUpperCase();
        if (instance != null && instance.logBuilder != null) {
          instance.logBuilder.config.sessionId = sessionIdFromUuid;
        }
      }
      catch (Exception e) {
        Log.e("LOGNCRASH","setSessionID occur error");
        sessionId = "-";
      }

      // After the block above, sessionId is always set, so the transport gets the upper-cased id
      // or "-", passed through formatValue.
      sessionIdFromUuid = sessionId != null ? sessionId : StringUtil.formatUuid(UUID.randomUUID(), "-").toUpperCase();
      sessionIdFromUuid = StringUtil.formatValue(sessionIdFromUuid, "-");

      logBuilder = new NeloTransport(context, projectName, projectVersion, collectorAddress, port, userId, sessionIdFromUuid, debugLogFlag);

      // Copies settings made before init onto the transport; the setters keep them in step
      // afterwards.
      logBuilder.logcatMainEnabled = getCrashReportEnabled();
      logBuilder.logcatRadioEnabled = getLogcatEnabled();
      logBuilder.logcatEventsEnabled = getAnrEnabled();
      logBuilder.config.deviceId = deviceIdString;
      LocaleInfo.isEnabled();
      LocaleInfo.getLanguage();


      if ( (unityName != null) && !unityName.isEmpty() )
      {
        logBuilder.unityName = unityName;
      }

      // Get carrier infomation
      TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

      // The carrier name falls back to "Unknown" through formatValue. Both fields stay unset when
      // no telephony service is returned.
      if ( telephonyManager != null ) {
        logBuilder.carrier = StringUtil.formatValue(telephonyManager.getNetworkOperatorName(), "Unknown");
        logBuilder.countryCode = LocaleInfo.getCountryIso(telephonyManager);
      }

      // Create and clear the send queue
      logQueue = new LogQueue();
      logQueue.clear();

      // Create a worker thread for log transmission
      sendThread = new LogSendThread(logQueue, logBuilder, sessionId);
      // The stop request comes from the unity caller. A plain init passes false.
      sendThread.stopRequested = stopRequested;
      // Dedup starts on; setSendingEnabled toggles it later.
      sendThread.setDedupEnabled(true);

      if ( (unityName != null) && !unityName.isEmpty() ) {
        // A static switch: nothing here turns it off again, so it stays on for the process once a
        // Unity init reaches this point.
        LogSendThread.crashSessionEnabled = true;
      }
      sendThread.start();

      Application app = application;
      LogMode currMode = defaultMode;

      // Install the crash handler
      if ( crashHandler != null ) {
        Log.e("LOGNCRASH","crashHandler != null " + isInitialized());
      }
      else if ( Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
        // Already installed
      }
      else
      {
        final NeloTransport trasnport = logBuilder;
        // A new handler is installed only when none was created here and the current default
        // handler is not already a CrashHandler, so repeat inits don't stack handlers.
        crashHandler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
      }

      // Send the session log once
      if ( !sessionLogSent && isSessionSupported() ) {
        // The session event goes through the same checks as a DEBUG log but is typed "SESSION".
        // Failures are only logged, and sessionLogSent is set either way, so the event is not
        // retried.
        try {
          checkInitialized();

          if (!isEnabled()) {
            Log.w("LOGNCRASH","diasbled. don't send Log");
          } else {

            final LogLevel level = LogLevel.DEBUG;
            if (logLevelFilter.getValue() > level.getValue()) {
              Log.d("LOGNCRASH", "logLevel Filtered: " + logLevelFilter.name()
                  + " > " + level.getValue());
            } else {

              final NeloEvent eventObj = logBuilder.createThriftEvent(
                  StringUtil.formatValue("Session created", "Log"),
                  level.name(), System.currentTimeMillis(), null);

              eventObj.logType = "SESSION";

              logQueue.offerBuffered(eventObj);

            }
          }
        } catch (TransportException e) {
          Log.e("LOGNCRASH", "sendSessionLog : " + e.getMessage());
        } catch (Exception e) {
          Log.e("LOGNCRASH", "sendSessionLog : " + e.getMessage());
        }

        sessionLogSent = true;
      }
      return true;

    } catch (TransportException | RuntimeException e) {
      // Clearing the flag lets a later init call start over instead of returning true early.
      initialized = false;
      return false;
    }
  }
}
