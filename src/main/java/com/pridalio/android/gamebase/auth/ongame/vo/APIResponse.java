/*
 * Holds a server reply deserialized by Jackson: status, error message, error code and a typed data
 * payload, each read from several key spellings. Keys matching no field are logged and kept aside
 * so toString can still show them.
 */
package com.pridalio.android.gamebase.auth.ongame.vo;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class APIResponse<T> {
    @JsonAlias({"Status", "status"})
    public String status;

    @JsonAlias({"ErrorMessage", "errorMessage", "error_message"})
    public String errorMessage;

    @JsonAlias({"ErrorCode", "errorCode", "error_code"})
    public Integer errorCode;

    @JsonAlias({"Data", "data"})
    @Nullable
    public T data;

    @JsonIgnore
    private Map<String, String> unknownProperties = new HashMap<>();

    /**
     * Jackson calls this for every key with no matching field or alias; the log tag is UserInfo.
     */
    @JsonAnySetter
    public void handleUnknownProperty(String key, String value) {
        Logger.i("UserInfo", "Unknown property: " + key + "/" + value);
        unknownProperties.put(key, value);
    }

    /**
     * Status takes precedence: "Success" in any case gives true whatever the error code is. With
     * no status, only errorCode 200 succeeds, and with neither field the reply fails.
     */
    public boolean isSuccess() {
        if (this.status != null) {
            return this.status.equalsIgnoreCase("success");
        } else if (this.errorCode != null) {
            return this.errorCode.equals(200);
        }
        return false;
    }

    @Override
    public String toString() {
        ObjectMapper mapper = new ObjectMapper();
        String userInfoString;
        try {
            // Public fields become a map, and the unknown keys are merged in; a write failure
            // yields an empty string.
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
