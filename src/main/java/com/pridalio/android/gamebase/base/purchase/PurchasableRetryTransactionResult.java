package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The result of Purchasable.requestRetryTransaction, made by the adapter; toString gives its JSON form.
 */
public class PurchasableRetryTransactionResult extends ValueObject {
}
