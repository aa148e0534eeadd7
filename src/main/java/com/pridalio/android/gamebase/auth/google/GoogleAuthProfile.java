/*
 * Holds a signed-in Google account's profile values under the string keys declared below, stored
 * and read through the get and put methods inherited from AuthProviderProfile. The setters are
 * package-private, so only code in this package, such as the sign-in handling in
 * GoogleAuthProvider, fills a profile; callers elsewhere only read it.
 */
package com.pridalio.android.gamebase.auth.google;

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

public class GoogleAuthProfile extends AuthProviderProfile {

    public static final String ID = "id";
    public static final String DISPLAY_NAME = "display_name";
    public static final String GIVEN_NAME = "given_name";
    public static final String FAMILY_NAME = "family_name";
    public static final String EMAIL = "email";
    public static final String PHOTO_URL = "photo_url";

    @Override
    public String getUserId() {
        // Uses the Google account id as the user id that AuthProviderProfile callers see, so it is
        // null until setId runs.
        return (String)get(ID);
    }

    void setId(String id) {
        put(ID, id);
    }

    public String getDisplayName() {
        return (String)get(DISPLAY_NAME);
    }

    void setDisplayName(String displayName) {
        put(DISPLAY_NAME, displayName);
    }

    public String getGivenName() {
        return (String)get(GIVEN_NAME);
    }

    void setGivenName(String givenName) {
        put(GIVEN_NAME, givenName);
    }

    public String getFamilyName() {
        return (String)get(FAMILY_NAME);
    }

    void setFamilyName(String familyName) {
        put(FAMILY_NAME, familyName);
    }

    public String getEmail() {
        return (String)get(EMAIL);
    }

    void setEmail(String email) {
        put(EMAIL, email);
    }

    public String getPhotoUrl() {
        return (String)get(PHOTO_URL);
    }

    void setPhotoUrl(String photoUrl) {
        put(PHOTO_URL, photoUrl);
    }
}
