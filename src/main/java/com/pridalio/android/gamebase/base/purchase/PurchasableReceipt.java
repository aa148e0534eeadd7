package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The receipt of a purchase, made by the Purchasable adapter; toString gives its JSON form.
 */
public class PurchasableReceipt extends ValueObject {
    /** Payment sequence of the purchase, sent to the server as "paySeq". */
    public String paymentSeq;
}
