package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Maintenance period and the detail page shown for launching status 303/304.
 * pageTypeCode "URL" / "URL_PARAM" opens url, otherwise the bundled page shows message and dates.
 */
public class LaunchingMaintenanceInfo extends ValueObject {
    private String url;
    private String pageTypeCode;
    private String message;
    private String beginDate;
    private String endDate;
    private String timezone;
    /**
     * Begin and end as longs beside the text dates and timezone. They are 0 when the reply omits
     * them.
     */
    private long localBeginDate;
    private long localEndDate;

    public String getUrl() {
        return url;
    }

    public String getPageTypeCode() {
        return pageTypeCode;
    }

    public String getMessage() {
        return message;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTimezone() {
        return timezone;
    }

    public long getLocalBeginDate() {
        return localBeginDate;
    }

    public long getLocalEndDate() {
        return localEndDate;
    }
}
