/*
 * Holds two public flags, agree and agreeNight, and toString renders them as a JSON object such as
 * {"agree":true,"agreeNight":false}.
 */
package com.pridalio.android.gamebase.agreement;

public class AgreementState {
    public boolean agree;
    public boolean agreeNight;

    public AgreementState(boolean agree, boolean agreeNight) {
        this.agree = agree;
        this.agreeNight = agreeNight;

    }

    @Override
    public String toString() {
        return "{" +
                "\"agree\"" + ":" + agree + ","
                + "\"agreeNight\"" + ":" + agreeNight
                +"}";
    }
}
