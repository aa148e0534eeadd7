/*
 * Public mutable fields: unset strings stay null, debugMode false and appId zero until the caller
 * assigns them.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Settings handed to a Purchasable by Purchasable.initializePurchase.
 */
public class PurchaseConfiguration extends ValueObject {
    public String zoneType;
    public boolean debugMode;
    public long appId;
    public String appKey;
    public String storeCode;
    public String userId;
}
