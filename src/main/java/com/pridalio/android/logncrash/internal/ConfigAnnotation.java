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
    String getCollectorUrl() default "log-collector.example";
    int getServerPort() default 10006;
    String getProjectName() default "__app_key__";
    String getProjectVersion() default "1.0.0";
    String getLogType() default "logncrash-logType";
    String getLogSource() default "logncrash-logSource";
    LogMode getMode() default LogMode.SLIENT;
    SendPolicy getSendMode() default SendPolicy.ALL;
    int getDialogIcon() default android.R.drawable.ic_dialog_alert;
    int getDialogText() default 0;
    int getDialogTitle() default 0;
    boolean isSendLogCatMain() default false;
    boolean isSendLogCatRadio() default false;
    boolean isSendLogCatEvents() default false;
    boolean isDebug() default false;
    boolean isSendInitLog() default true;
}
