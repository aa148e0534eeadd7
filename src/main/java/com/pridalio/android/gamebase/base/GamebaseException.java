package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the default exception instance on the Gamebase.
 * GamebaseException은 Gamebase에 Exception (Error) 상황 시 발생한 에러에 대한 정보를 전달합니다.
 * 기본적으로 Gamebase에서 발생 가능한 오류 유형은 GamebaseError를 참조하면 됩니다.
 */
public class GamebaseException extends RuntimeException {
    /**
     * Fixed serialization version for this RuntimeException subclass.
     */
    static final long serialVersionUID = 1L;

    /**
     * This is the server API domain name.
     */
    protected final String mDomain;

    /**
     * This is the integer value of the error code.
     *<br>
     * 에러 코드에 대한 정보는 GamebaseError를 참조하시기 바랍니다.
     */
    protected final int mCode;

    /**
     * This is the transaction extra data.
     */
    protected Map<String, Object> mExtras;


    /**
     * 도메인, 에러 코드, 에러 메시지를 전달 받아 Exception instance를 생성한다.
     */
    public GamebaseException(String domain, int code, String message) {
        super(message);
        mDomain = domain;
        mCode = code;
    }

    /**
     * 도메인, 에러 코드, 에러 메시지, cause 를 전달 받아 Exception instance를 생성한다.
     */
    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        mDomain = domain;
        mCode = code;
    }


    /**
     * 메시지 포맷과 인자로 구성한 메시지로 Exception instance를 생성한다.
     */
    public GamebaseException(String domain, int code, String messageFormat, Object... args) {
        // The message is built with String.format before it is passed on. A format string that
        // does not match args makes String.format throw before any exception object exists.
        this(domain, code, String.format(messageFormat, args));
    }

    /**
     * 도메인, 에러 코드, cause 를 전달 받아 Exception instance를 생성한다.
     */
    public GamebaseException(String domain, int code, Throwable cause) {
        // With super(cause), Throwable takes its message from the cause's toString(), or null when
        // cause is null.
        super(cause);

        mDomain = domain;
        mCode = code;
    }

    /**
     * cause가 자기 자신인지 확인한다.
     */
    private boolean isCauseIsMe() {
        // Compared by reference, so toJson and the detail getters never follow a cause that points
        // back to this same object.
        return getCause() == this;
    }

    /**
     * 에러 코드를 반환한다.
     */
    public int getCode() {
        return this.mCode;
    }

    /**
     * cause가 GamebaseException이면 그 에러 코드를, 아니면 0을 반환한다.
     */
    public int getDetailCode() {
        Throwable throwable = this.getCause();
        // A cause that is not a GamebaseException has no Gamebase code, so 0 is returned.
        if (throwable instanceof GamebaseException && !isCauseIsMe()) {
            return ((GamebaseException)throwable).getCode();
        }
        return 0;
    }

    /**
     * cause가 GamebaseException이면 그 도메인을, 아니면 null을 반환한다.
     */
    @Nullable
    public String getDetailDomain() {
        Throwable throwable = this.getCause();
        if (throwable instanceof GamebaseException && !isCauseIsMe()) {
            return ((GamebaseException)throwable).getDomain();
        }
        return null;
    }

    /**
     * cause의 메시지를 반환한다. cause가 없으면 null.
     */
    @Nullable
    public String getDetailMessage() {
        // Unlike the two getters above, this one accepts any Throwable as the cause, including one
        // that is not a GamebaseException.
        Throwable throwable = this.getCause();
        if (throwable != null) {
            return throwable.getMessage();
        }
        return null;
    }

    /**
     * Gamebase Error의 도메인을 반환한다.
     *
     * @return Gamebase Error의 도메인을 반환한다.
     */
    public String getDomain() {
        return mDomain;
    }

    /**
     * 주어진 key에 해당하는 Extra 데이터를 반환한다. 없으면 null.
     */
    public Object getExtra(String key) {
      // Extras are created only when first written, so a null map here means nothing was ever
      // stored.
      return mExtras == null ? null : mExtras.get(key);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    /**
     * Creates the map on first write. A later value for the same key replaces the earlier one.
     */
    public void putExtra(String key, Object value) {
        if (mExtras == null) {
            mExtras = new HashMap<String, Object>();
        }
        mExtras.put(key, value);
    }

    /**
     * Entries are copied in with putAll, so a key already present is overwritten. The extras
     * argument must not be null.
     */
    public void putExtras(Map<String, Object> extras) {
        if (mExtras == null) {
            mExtras = new HashMap<String, Object>();
        }
        mExtras.putAll(extras);
    }

    /**
     * 도메인, 코드, 메시지, extras 및 cause를 JSON으로 구성한다.
     * cause가 자기 자신인 경우에는 포함하지 않는다.
     */
    @NonNull
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("domain", getDomain());
            json.put("code", getCode());
            json.put("message", getMessage());

            // The "extras" object is always written, and stays empty when there are none.
            JSONObject extras = new JSONObject();
            if (mExtras != null) {
                for (String key : mExtras.keySet()) {
                    extras.put(key, mExtras.get(key));

                    // A key matching "transactionId" in any case is also copied to the top level,
                    // next to domain and code.
                    if (key.equalsIgnoreCase("transactionId") == true) {
                        json.put(key, mExtras.get(key));
                    }
                }
            }

            json.put("extras", extras);

            // A GamebaseException cause is stored under "error" as nested JSON. Any other cause is
            // stored under "cause" as its message only.
            String subErrorKey;

            Throwable cause = getCause();
            if (cause instanceof GamebaseException) {
                subErrorKey = "error";
            } else {
                subErrorKey = "cause";
            }

            // Each nested GamebaseException calls toJson again. Only a cause that is this same
            // object is left out, so a longer loop of causes is not caught here.
            if (cause != null && isCauseIsMe() == false) {
                if (cause instanceof GamebaseException) {
                    json.put(subErrorKey, ((GamebaseException) cause).toJson());
                } else {
                    json.put(subErrorKey, cause.getMessage());
                }
            }
        } catch (Exception exception) {
            // Any failure while building is only logged. The fields written before the failure are
            // still returned.
            Logger.e("ContentValues", Log.getStackTraceString(exception));
        }

        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    public String toPrettyJsonString() {
        // Returns null when toString(2) throws. It does not fall back to the compact form.
        String result = null;

        try {
            result = toJson().toString(2);
        } catch (JSONException e) {
            Logger.e("ContentValues", Log.getStackTraceString(e));
        }

        return result;
    }

    /**
     * toString gives the compact JSON form, so logging this exception prints domain, code,
     * message, extras and the cause chain.
     */
    @Override
    public String toString() {
        return toJsonString();
    }
}
