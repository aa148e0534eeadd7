/*
 * Callback contract invoked with a non-null action string and a non-null PurchasableReceipt.
 */
package com.pridalio.android.gamebase.purchase.listener;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

public interface PurchaseListener extends BasePurchaseListener
{
    void onReceipt(@NonNull String action, @NonNull PurchasableReceipt purchasableReceipt);
}
