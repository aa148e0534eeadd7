/*
 * Base addresses for the two server environments (ALPHA uses ID_BASE_URL, the others
 * IDENTITY_BASE_URL) plus the login path.
 */
package com.pridalio.android.gamebase.auth.ongame.c;

public class ServerConstants {
    public static final String ID_BASE_URL = "https://id.ongame.vn";
    public static final String IDENTITY_BASE_URL = "https://identity.ongame.vn";
    public static final String LOGIN_PATH = "/server/account/login";
}
