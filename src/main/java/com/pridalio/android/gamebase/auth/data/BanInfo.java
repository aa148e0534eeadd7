package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Ban details of a login reply ({@code ban} object). banType is "TEMPORARY" or "PERMANENT"; the
 * dates are epoch milliseconds. csInfo and csUrl come from the launching info.
 */
public class BanInfo extends ValueObject {
    public String userId;
    /**
     * Compared as a plain string, e.g. "TEMPORARY"; no enum limits the value.
     */
    public String banType;
    public long beginDate;
    public long endDate;
    public String message;
    public String csInfo;
    public String csUrl;
}
