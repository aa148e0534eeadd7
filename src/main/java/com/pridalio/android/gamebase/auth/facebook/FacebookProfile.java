package com.pridalio.android.gamebase.auth.facebook;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 페이스북 로그인 정보 클래스입니다. <br>
 */
public class FacebookProfile extends AuthProviderProfile {

    public static final String ID_KEY = "id";
    public static final String NAME_KEY = "name";
    public static final String EMAIL_KEY = "email";

    /**
     * Copies every JSON field into the profile map, so extra fields such as gender and birthday
     * can also be read by key.
     */
    FacebookProfile(@NonNull JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = JsonUtil.toMap(jsonObject);
        putAll(map);
    }

    /**
     * 이름을 반환합니다.
     *
     * @return 이름
     */
    public String getName() {
        // Null when Facebook did not return the field, for example when email permission was not
        // granted. A non-string value would throw ClassCastException.
        return (String) get(NAME_KEY);
    }

    /**
     * 이메일 주소를 반환합니다.
     *
     * @return 이메일 주소
     */
    public String getEmail() {
        return (String) get(EMAIL_KEY);
    }

    /**
     * 페이스북 아이디를 반환합니다.
     *
     * @return 페이스북 아이디
     */
    @Override
    public String getUserId() {
        return (String) get(ID_KEY);
    }
}
