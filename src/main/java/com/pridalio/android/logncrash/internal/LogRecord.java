package com.pridalio.android.logncrash.internal;

import android.content.Context;

import java.util.HashMap;

/**
 * The values a log event is built from: project, collector, user and device data, and the custom
 * fields put by the app. A saved event is read back into one of these as well.
 */
public final class LogRecord {
    public String projectName;
    public String projectVersion;
    public String collectorAddr;
    /**
     * Unset int fields stay 0, including collectorPort and timeoutMillis.
     */
    public int collectorPort;
    public int timeoutMillis;
    public String userId;
    public String sessionId;
    public String logType;
    public String logSource;
    public String logVersion;
    public String deviceId;
    public String networkType;
    public String host;
    public String sdkVersion;
    public String deviceModel;
    public String platform;
    public String symMethod;
    public String crashStyle;
    public String countryCode;
    public String carrier;
    public String sendTime;
    /**
     * Holds a Context reference for as long as the record lives.
     */
    public Context context;
    /**
     * Custom fields by name; a HashMap, so their insertion order is not kept.
     */
    public HashMap<String, String> customMessages;
}
