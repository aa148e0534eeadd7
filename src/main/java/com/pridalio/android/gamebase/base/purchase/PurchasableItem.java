package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * An item of a store's item list, filled by the Purchasable adapter; toString gives its JSON form.
 */
public class PurchasableItem extends ValueObject {
}
