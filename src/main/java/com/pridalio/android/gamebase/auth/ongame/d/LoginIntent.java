/*
 * Describes a login request as an Intent whose string extras hold client id, redirect URI, display
 * language, type, game and login URL, and whose queries extra holds a serializable map. A caller
 * fills it with the setters before starting the target, and the receiving side wraps the delivered
 * Intent with the copy constructor to read the same keys back.
 */
package com.pridalio.android.gamebase.auth.ongame.d;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.HashMap;

public class LoginIntent extends Intent {

    public LoginIntent() {
        super();
    }

    public LoginIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    public LoginIntent(Intent o) {
        super(o);
    }

    public String getClientId() {
        return getStringExtra("client_id");
    }

    public void setClientId(String value) {
        putExtra("client_id", value);
    }

    public void setQueries(@NonNull HashMap<String, Object> value) {
        putExtra("queries", value);
    }

    public String getRedirectUri() {
        return getStringExtra("redirect_uri");
    }

    public void setRedirectUri(String value) {
        putExtra("redirect_uri", value);
    }

    public String getDisplayLanguage() {
        return getStringExtra("display_language");
    }

    public void setDisplayLanguage(String value) {
        putExtra("display_language", value);
    }

    public String getType() {
        return getStringExtra("type");
    }

    /**
     * Overrides Intent.setType, so the value goes into the "type" extra rather than the MIME type;
     * getType likewise reads that extra.
     */
    public Intent setType(@NonNull String value) {
        return putExtra("type", value);
    }

    public String getGame() {
        return getStringExtra("game");
    }

    public void setGame(@NonNull String value) {
        putExtra("game", value);
    }

    public String getLoginUrl() {
        return getStringExtra("login_url");
    }

    public void setLoginUrl(@NonNull String value) {
        putExtra("login_url", value);
    }

    /**
     * Casts the Serializable stored by setQueries back to a map, or returns null if it was never
     * set.
     */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> getQueries() {
        return (HashMap<String, Object>) getSerializableExtra("queries");
    }
}
