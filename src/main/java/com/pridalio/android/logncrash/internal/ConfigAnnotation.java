package com.pridalio.android.logncrash.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Configuration put on the Application subclass; NeloConfigWrapper reads it, with its own defaults
 * when it is absent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigAnnotation {
    /**
     * No member declares a default, so every member must be set wherever the annotation is
     * applied.
     */
    String getCollectorUrl();
    int getServerPort();
    String getProjectName();
    String getProjectVersion();
    String getLogType();
    String getLogSource();
    /**
     * getMode can only be SLIENT, the single LogMode constant.
     */
    LogMode getMode();
    SendPolicy getSendMode();
    int getDialogIcon();
    int getDialogText();
    int getDialogTitle();
    boolean isSendLogCatMain();
    boolean isSendLogCatRadio();
    boolean isSendLogCatEvents();
    boolean isDebug();
    boolean isSendInitLog();
}
