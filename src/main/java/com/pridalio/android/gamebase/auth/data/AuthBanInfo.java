package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Ban details in the deprecated form; holds the same JSON fields as {@link BanInfo}.
 *
 * @deprecated Use {@link BanInfo}.
 */
@Deprecated
public class AuthBanInfo extends ValueObject {
    public String userId;
    public String banType;
    public long beginDate;
    public long endDate;
    public String message;
    public String csInfo;
    public String csUrl;
}
