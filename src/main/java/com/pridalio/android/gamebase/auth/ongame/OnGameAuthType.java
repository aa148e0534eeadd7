/*
 * Login path labels; the provider writes their string values into the profile's AuthType field.
 */
package com.pridalio.android.gamebase.auth.ongame;

enum OnGameAuthType {
    ONGAME("ongame"),
    ONGAME_FACEBOOK("ongame-facebook");

    private final String value;

    OnGameAuthType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
