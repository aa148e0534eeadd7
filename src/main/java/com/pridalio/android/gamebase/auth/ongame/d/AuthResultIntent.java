/*
 * Carries a login result as an Intent, storing token id, access token, error and error description
 * as string extras under fixed keys. The copy constructor wraps a received Intent so its extras
 * can be read through the getters.
 */
package com.pridalio.android.gamebase.auth.ongame.d;

import android.content.Intent;

public class AuthResultIntent extends Intent {

    public AuthResultIntent() {
        super();
    }

    public AuthResultIntent(Intent o) {
        super(o);
    }

    /**
     * Returns null when the extra was never set; the same holds for the other getters.
     */
    public String getTokenId() {
        return getStringExtra("token_id");
    }

    public void setTokenId(String value) {
        putExtra("token_id", value);
    }

    public String getAccessToken() {
        return getStringExtra("access_token");
    }

    public void setAccessToken(String value) {
        putExtra("access_token", value);
    }

    public String getError() {
        return getStringExtra("error");
    }

    public void setError(String value) {
        putExtra("error", value);
    }

    public String getErrorDescription() {
        return getStringExtra("error_description");
    }

    public void setErrorDescription(String value) {
        putExtra("error_description", value);

    }
}
