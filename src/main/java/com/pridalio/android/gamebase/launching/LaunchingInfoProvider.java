/*
 * Supplies the per-user values that every launching request reads when it is built.
 */
package com.pridalio.android.gamebase.launching;

public interface LaunchingInfoProvider {

    String getUserId();

    long getLastCheckedNoticeTime();

    String getSessionToken();

}
