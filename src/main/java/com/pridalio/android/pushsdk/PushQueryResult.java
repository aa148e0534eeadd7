package com.pridalio.android.pushsdk;

import com.pridalio.android.pushsdk.internal.PushResult;

/**
 * Result of a token query, holding the token information.
 *
 * @see #getTokenInfo()
 * @see com.pridalio.android.pushsdk.PushQueryCallback#onQuery(PushQueryResult)
 */
public final class PushQueryResult extends PushResult {

    TokenInfo tokenInfo;

    PushQueryResult(final int resultCode, final TokenInfo tokenInfo) {
        super(resultCode);
        this.tokenInfo = tokenInfo;
    }

    /**
     * Returns token information
     *
     * @return token information
     */
    public final TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * Object to the String.
     *
     * @return String
     */
    @Override
    public final String toString() {
        // Adds the token information to the base result string.
        return "{" + super.toString() + "tokenInfo=" + tokenInfo + "}";
    }
}
