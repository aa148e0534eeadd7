/*
 * Holds a server reply carrying status, error fields, an access token and a token id, each read
 * from several key spellings. Unmatched keys are logged and kept for toString, which prints the
 * fields and the extras as one JSON string.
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

public class VerifyFBAcessTokenResponse {
    @JsonAlias({"Status", "status"})
    public String status;

    @JsonAlias({"ErrorMessage", "errorMessage", "error_message"})
    public String errorMessage;

    @JsonAlias({"ErrorCode", "errorCode", "error_code"})
    public Integer errorCode;

    @JsonAlias({"access_token", "AccessToken"})
    public String access_token;

    @JsonAlias({"token_id", "TokenId", "tokenId", "tokenID"})
    public String token_id;

    @JsonIgnore
    private Map<String, String> unknownProperties = new HashMap<>();

    @JsonAnySetter
    public void handleUnknownProperty(String key, String value) {
        Logger.i("UserInfo", "Unknown property: " + key + "/" + value);
        unknownProperties.put(key, value);
    }

    /**
     * Uses the same precedence as APIResponse.isSuccess (status first, then errorCode 200), except
     * that a reply with neither field counts as success, for example one holding only tokens.
     */
    public boolean isSuccess() {
        if (this.status != null) {
            return this.status.equalsIgnoreCase("success");
        } else if (this.errorCode != null){
            return this.errorCode.equals(200);
        }
        return true;
    }

    @Override
    public String toString() {
        ObjectMapper mapper = new ObjectMapper();
        String userInfoString;
        try {
            // Unknown keys are merged after the fields; a write failure gives an empty string.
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
