/*
 * Holds a user profile deserialized by Jackson, where each field accepts the key spellings listed
 * in its JsonAlias. Unmatched keys go through handleUnknownProperty into a private map, and
 * toString merges that map with the fields into one JSON string for logging.
 */
package com.pridalio.android.gamebase.auth.ongame.vo;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    @JsonAlias({"UserID", "userId", "userID", "user_id"})
    public String UserID;

    @JsonAlias({"OpenID", "openID", "openId", "open_id"})
    public String OpenID;

    @JsonAlias({"UserName", "userName", "user_name"})
    public String UserName;

    @JsonAlias({"NickName", "nickName", "nick_name"})
    public String NickName;

    @JsonAlias({"Email", "email"})
    public String Email;

    @JsonAlias({"PhoneNumber", "phoneNumber", "phone_number"})
    public String PhoneNumber;

    /**
     * When their keys are absent, the int fields LikeCnt, SEX and OnCash stay at 0, so a 0 cannot
     * be told apart from a missing value.
     */
    @JsonAlias({"LikeCnt", "likeCnt", "like_cnt"})
    public int LikeCnt;

    @JsonAlias({"VIPType", "vipType", "vip_type"})
    public String VIPType;





    @JsonAlias({"SEX", "sex", "Sex"})
    public int SEX;

    @JsonAlias({"OnCash", "onCash", "on_cash"})
    public int OnCash;

    @JsonAlias({"HackUser", "hackUser", "hack_user"})
    public String HackUser;


    @JsonAlias({"PhotoPath", "photoPath", "photo_path"})
    public String PhotoPath;

    @JsonAlias({"StateMessage", "stateMessage", "state_message"})
    public String StateMessage;

    @JsonAlias({"LastLoginDate", "lastLoginDate", "last_login_date"})
    public String LastLoginDate;

    @JsonAlias({"LastGiftDate", "lastGiftDate", "last_gift_date"})
    public String LastGiftDate;

    @JsonAlias({"PhotoAdminAuth", "photoAdminAuth", "photo_admin_auth"})
    public String PhotoAdminAuth;


    /**
     * Jackson ignores this map, so it never appears as a field of its own; toString adds its
     * entries at the top level instead.
     */
    @JsonIgnore
    private Map<String, String> unknownProperties = new HashMap<>();

    @JsonAnySetter
    public void handleUnknownProperty(String key, String value) {
        Logger.i("UserInfo", "Unknown property: " + key + "/" + value);
        unknownProperties.put(key, value);
    }

    @Override
    public String toString() {
        ObjectMapper mapper = new ObjectMapper();
        String userInfoString;
        try {
            // Output keys use the field names, because aliases apply only when reading:
            // {"user_id":"7"} reads into UserID and prints as "UserID":"7". If writing fails, the
            // result is an empty string.
            Map<String, String> map = mapper.convertValue(this, Map.class);
            map.putAll(this.unknownProperties);
            userInfoString = mapper.writeValueAsString(map);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            userInfoString = "";
        }

        return userInfoString;
    }

}
