package com.pridalio.android.gamebase.ui;

/**
 * Which SDK popups may be shown.
 */
public class UIPopupConfiguration {
    public boolean enablePopup;
    public boolean enableLaunchingStatusPopup;
    public boolean enableBanPopup;

    /**
     * Every flag starts false, so each popup stays off until it is set.
     */
    public UIPopupConfiguration() {
    }
}
