package com.pridalio.android.gamebase.auth.data;

/**
 * Ban details in the deprecated form; holds the same JSON fields as {@link BanInfo}.
 *
 * @deprecated Use {@link BanInfo}.
 */
@Deprecated
public class AuthBanInfo extends BanInfo {
}
